package com.zendelix.sdk.objects;

/** A postal address: street, postal code and town. */
public class Address {
    private String street;
    private String postalCode;
    private String town;

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTown() {
        return town;
    }
}

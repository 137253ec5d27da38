package com.zendelix.sdk.objects.geojson.edit;

import com.zendelix.sdk.objects.Address;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;

/** A segment of a tour path: its GeoJSON ("main"), its length in metres and what it is about ("meta"). */
public class Segment {

    /** What a segment is about: how it was made, its title, address and point, its routing and the content it leads to. */
    public static class Meta {
        private InputType inputType;
        private String title;
        private Address address;
        private ApiLocation point;
        private Routing routing;
        private Ooi ooi;

        public InputType getInputType() {
            return inputType;
        }

        public String getTitle() {
            return title;
        }

        public Address getAddress() {
            return address;
        }

        public ApiLocation getPoint() {
            return point;
        }

        public Routing getRouting() {
            return routing;
        }

        public Ooi getOoi() {
            return ooi;
        }

        /** A builder starting from a copy of this meta. */
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.meta.inputType = inputType;
            builder.meta.title = title;
            builder.meta.address = address;
            builder.meta.point = point;
            builder.meta.routing = routing;
            builder.meta.ooi = ooi;
            return builder;
        }

        public static class Builder {
            private final Meta meta = new Meta();

            public Builder title(String title) {
                meta.title = title;
                return this;
            }

            public Builder address(Address address) {
                meta.address = address;
                return this;
            }

            public Builder point(ApiLocation point) {
                meta.point = point;
                return this;
            }

            public Meta build() {
                return meta;
            }
        }
    }

    /** How a segment is routed: its speed in km/h, if set. */
    public static class Routing {
        private Double speed;

        public Double getSpeed() {
            return speed;
        }
    }

    /** The content a segment belongs to. */
    public static class Ooi {
        private String id;

        public String getId() {
            return id;
        }
    }

    private GeoJsonFeatureCollection main;
    private Meta meta;
    private double length;

    public Segment() {
    }

    public Segment(GeoJsonFeatureCollection main, double length) {
        this.main = main;
        this.length = length;
    }

    public GeoJsonFeatureCollection getMain() {
        return main;
    }

    public Meta getMeta() {
        return meta;
    }

    public double getLength() {
        return length;
    }

    /** The point of the segment (its meta's), or null. */
    public ApiLocation getPoint() {
        return meta == null ? null : meta.point;
    }

    /** The segment's GeoJSON; an empty collection when it has none. */
    public GeoJsonFeatureCollection asGeoJson() {
        return main != null ? main : GeoJsonFeatureCollection.builder().build();
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.segment.main = main;
        builder.segment.meta = meta;
        builder.segment.length = length;
        return builder;
    }

    public static class Builder {
        private final Segment segment = new Segment();

        public Builder meta(Meta meta) {
            segment.meta = meta;
            return this;
        }

        /** Sets the main collection, and the length from its "meta" statistics when it has them. */
        public Builder from(GeoJsonFeatureCollection main) {
            segment.main = main;
            Object stats = main.get("meta");
            if (stats instanceof java.util.Map && ((java.util.Map<?, ?>) stats).get("length") instanceof Number) {
                segment.length = ((Number) ((java.util.Map<?, ?>) stats).get("length")).doubleValue();
            }
            return this;
        }

        public Segment build() {
            return segment;
        }
    }
}

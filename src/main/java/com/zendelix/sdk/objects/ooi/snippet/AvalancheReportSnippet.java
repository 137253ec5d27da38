package com.zendelix.sdk.objects.ooi.snippet;

/** An avalanche report in short. */
public class AvalancheReportSnippet extends OoiSnippet {
}

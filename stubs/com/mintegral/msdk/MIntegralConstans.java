/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk;

public class MIntegralConstans {
    public static final String PLACEMENT_ID = "placement_id";
}

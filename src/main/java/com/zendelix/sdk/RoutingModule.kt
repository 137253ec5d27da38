package com.zendelix.sdk

/** The routing settings of the SDK: the speed a route is planned with when none is given. */
object RoutingModule {

    /** A routing speed in km/h. */
    class Speed(val default: Double)

    class Routing(val speed: Speed)

    @JvmField
    val DEFAULT_ROUTING = Routing(Speed(4.0))
}

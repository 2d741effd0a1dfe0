/*
 * Shadows com.google.android.gms.maps.internal.zzbz, whose zza returns a reflective proxy as the
 * map's host, so nothing is rendered. Every call the proxy does not answer itself is recorded in
 * calls. A call that returns an interface gets a nested proxy whose calls are recorded under a
 * prefixed name. getMapAsync hands a map proxy to the app on the main looper, and setOn… calls
 * store listeners for fire. reset clears both stores between tests.
 */
package co.ralbelix.driver

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zze
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * Plays Google Maps, which renders inside Play Services: the maps library asks its loader for the
 * map's host, and gets one that draws nothing and keeps every call made to it, in order, so a test
 * reads what the app asked the map to draw. A camera update is kept as the factory call that made
 * it. Use with `instrumentedPackages = ["com.google.android.gms.maps"]`.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz")
class ShadowMaps {

    /**
     * One recorded call: the prefixed method name and its unwrapped arguments, printed as name
     * followed by the argument list.
     */
    class Call(val name: String, val args: List<Any?>) {
        override fun toString() = "$name$args"
    }

    companion object {
        @JvmStatic
        val calls: MutableList<Call> = ArrayList()

        /**
         * The callbacks the app set on the map, by the setter's name.
         */
        private val listeners = HashMap<String, Pair<Any, Class<*>>>()

        /**
         * The returned host has an empty prefix, so its calls are recorded under the bare method
         * name.
         */
        @JvmStatic
        @Implementation
        fun zza(context: Context): zze = host(zze::class.java, "")

        /**
         * Matches the full recorded name, so calls on an object the map handed out need its
         * prefix, e.g. "addMarker." followed by the method name.
         */
        fun calls(name: String) = calls.filter { it.name == name }

        fun reset() {
            calls.clear()
            listeners.clear()
        }

        /**
         * Calls the map callback that [setter] set, as the map does, e.g. a camera move started by
         * a gesture: `fire("setOnCameraMoveStartedListener", 1)`.
         */
        fun fire(setter: String, vararg args: Any) {
            val (listener, type) = listeners.getValue(setter)
            // Throws when no listener was set with that setter. Otherwise it invokes the first
            // public method of the listener's interface whose parameter count equals the number of
            // arguments.
            type.methods.first { it.parameterCount == args.size }.invoke(listener, *args)
        }

        /**
         * A host object of [type]; what it hands out keeps its calls under the name of the call
         * that made it, e.g. a marker's under "addMarker.".
         */
        private fun <T> host(type: Class<T>, prefix: String): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val name = prefix + method.name
            // IObjectWrapper arguments are unwrapped, so recorded arguments hold the app's own
            // objects or the Call a factory returned. A null args array becomes an empty list.
            val arguments = args?.map { if (it is IObjectWrapper) ObjectWrapper.unwrap<Any>(it) else it } ?: emptyList()
            val returns = method.returnType
            when {
                // Object's own methods are answered here and never recorded: equality is identity,
                // and anything else, such as toString, yields the interface's simple name.
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args!![0]
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> type.simpleName
                }
                // The map view is an empty FrameLayout in the inflater's context, so layouts that
                // hold the map still inflate.
                method.name == "onCreateView" ->
                    ObjectWrapper.wrap(FrameLayout((arguments[0] as LayoutInflater).context))
                // The ready callback's zza method is invoked on the main looper with a new map
                // proxy, so the map reaches the app only after the looper runs.
                method.name == "getMapAsync" -> {
                    val ready = args!![0]
                    Handler(Looper.getMainLooper()).post {
                        method.parameterTypes[0].methods.first { it.name == "zza" }.invoke(ready, host(IGoogleMapDelegate::class.java, ""))
                    }
                    null
                }
                // Keeps the latest listener for each setter, together with its parameter type for
                // fire. A null listener leaves any earlier one stored.
                method.name.startsWith("setOn") -> {
                    args?.get(0)?.let { listeners[method.name] = it to method.parameterTypes[0] }
                    null
                }
                else -> {
                    calls.add(Call(name, arguments))
                    when {
                        // Methods that return IObjectWrapper hand back a wrapped Call. When the
                        // app later passes that object on, it is recorded as that Call after
                        // unwrapping.
                        returns == IObjectWrapper::class.java -> ObjectWrapper.wrap(Call(name, arguments))
                        // Objects handed out by the map proxy record under the call's name and a
                        // dot, e.g. addMarker.; objects they hand out keep that same prefix.
                        returns.isInterface -> host(returns, if (type == IGoogleMapDelegate::class.java) "$name." else prefix)
                        // Primitive return types get zero values, because a proxy that returns
                        // null for a primitive throws a NullPointerException.
                        returns == Boolean::class.javaPrimitiveType -> false
                        returns == Int::class.javaPrimitiveType -> 0
                        returns == Float::class.javaPrimitiveType -> 0f
                        else -> null
                    }
                }
            }
        })
    }
}

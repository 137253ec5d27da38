package com.zendelix.showcase.sync

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** A lifecycle owner for tests: resumed from the start, destroyed by [destroy]. */
class TestOwner : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    override val lifecycle: Lifecycle get() = registry
    fun destroy() {
        registry.currentState = Lifecycle.State.DESTROYED
    }
}

/** Observes the live data with owner and runs the main looper until its value meets condition (within 5 s). */
fun <T> LiveData<T>.awaitValue(owner: TestOwner, condition: (T?) -> Boolean): T? {
    if (!hasObservers()) observe(owner) {}
    return awaitMain("a value of $this") { condition(value) }.let { value }
}

/** Runs the main looper until condition holds (within 5 s). */
fun awaitMain(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("waited in vain for $what")
        Thread.sleep(5)
    }
}

/**
 * The app's activity as it starts, with the view model factory made anew: the lifecycle library
 * keeps its factory, with the Application it was made for, in a static field, while each test
 * runs in an Application of its own.
 */
fun startMainActivity(): androidx.fragment.app.FragmentActivity {
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    return org.robolectric.Robolectric.buildActivity(com.zendelix.showcase.MainActivity::class.java).setup().get()
}

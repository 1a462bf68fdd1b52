/*
 * A Robolectric shadow for tests that name it in @Config: every openRawResource call waits on the
 * companion's gate latch, which all threads share, then reads through the real method.
 */
package com.quavera.wordgeneratorapp

import android.content.res.Resources
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Makes a load slow: each word list opens only once the test opens the gate. */
@Implements(Resources::class)
class HeldResources : ShadowResources() {
    @RealObject
    lateinit var resources: Resources

    @Implementation
    protected fun openRawResource(id: Int): InputStream {
        gate.await()
        // Direct reaches the real Resources code instead of this shadow again.
        return reflector(Real::class.java, resources).openRawResource(id)
    }

    @ForType(Resources::class)
    interface Real {
        @Direct
        fun openRawResource(id: Int): InputStream
    }

    companion object {
        /**
         * A count of 0 lets await return at once; a test sets 1 to hold reads.
         */
        var gate = CountDownLatch(0)
    }
}

/*
 * Holds up to a fixed number of reusable objects in an array used as a stack. release and
 * tryRelease push at index size, and acquire pops from the top, returning null when the pool is
 * empty. An object released while the array is full is simply not kept.
 */
package app.pool

open class ObjectPool{
    val items: Array<Any?>
    var size = 0

    constructor(maxSize: Int) : super() {
        // A zero or negative size throws IllegalArgumentException before the array is allocated.
        require(maxSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls<Any>(maxSize)
    }

     constructor() : super() {
        val maxSize = 256
        items = arrayOfNulls<Any>(maxSize)
    }

    open fun acquire(): Any? {
        if (this.size > 0) {
            --this.size
            val instance = this.items[this.size]
            // Clearing the slot stops the pool from keeping a reference to an object it has handed
            // out.
            this.items[this.size] = null
            return instance
        } else {
            return null
        }
    }

    // Adds without checking whether the instance is already pooled.
    open fun release(instance: Any) {
        if (this.size < this.items.size) {
            this.items[this.size++] = instance
        }
    }

    open fun tryRelease(instance: Any): Boolean {
        // The scan compares by identity across the pooled objects, so a duplicate throws before
        // anything is stored, and the cost grows with size.
        for(i in 0 until this.size){
            if (!(this.items[i] === instance)){
                continue
            }
            throw IllegalStateException("Already in the pool!")
        }
        if (this.size < this.items.size) {
            this.items[this.size++] = instance
            return true
        } else {
            return false
        }
    }
}

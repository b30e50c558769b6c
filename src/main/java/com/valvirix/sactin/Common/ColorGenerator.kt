/*
 * Holds a fixed list of colour ints and picks one either from a key's hashCode or at random.
 * DEFAULT and MATERIAL are ready palettes, and create wraps any list.
 */
package com.valvirix.sactin.Common

import java.util.Random

/**
 * Picks a colour from a palette: the same key always gets the same colour.
 */
class ColorGenerator private constructor(private val colors: List<Int>) {
    /**
     * Seeded from the clock, so randomColor differs between runs.
     */
    private val random = Random(System.currentTimeMillis())

    val randomColor: Int
        get() = colors[random.nextInt(colors.size)]

    fun getColor(key: Any?): Int {
        if (key == null) return colors[0]
        // hashCode % size can be negative, and abs brings it back into range. For example, hash
        // -10 with 9 colours gives -1, then 1, the second colour.
        return colors[Math.abs(key.hashCode() % colors.size)]
    }

    companion object {
        @JvmField
        val DEFAULT: ColorGenerator = create(
            listOf(
                0xfff16364.toInt(), 0xfff58559.toInt(), 0xfff9a43e.toInt(), 0xffe4c62e.toInt(),
                0xff67bf74.toInt(), 0xff59a2be.toInt(), 0xff2093cd.toInt(), 0xffad62a7.toInt(),
                0xff805781.toInt()
            )
        )

        @JvmField
        val MATERIAL: ColorGenerator = create(
            listOf(
                0xffe57373.toInt(), 0xfff06292.toInt(), 0xffba68c8.toInt(), 0xff9575cd.toInt(),
                0xff7986cb.toInt(), 0xff64b5f6.toInt(), 0xff4fc3f7.toInt(), 0xff4dd0e1.toInt(),
                0xff4db6ac.toInt(), 0xff81c784.toInt(), 0xffaed581.toInt(), 0xffff8a65.toInt(),
                0xffd4e157.toInt(), 0xffffd54f.toInt(), 0xffffb74d.toInt(), 0xffa1887f.toInt(),
                0xff90a4ae.toInt()
            )
        )

        /**
         * The list is used as given. getColor and randomColor both index into it, so it must hold
         * at least one colour.
         */
        fun create(colorList: List<Int>): ColorGenerator = ColorGenerator(colorList)
    }
}

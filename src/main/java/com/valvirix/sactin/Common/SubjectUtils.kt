/*
 * Maps a subject name to a colour, an icon background and an icon. find trims and lower-cases the
 * name. It returns the style and icon of the first KEYWORDS entry the name contains. Otherwise it
 * picks one of the seven FALLBACK styles by the name's hash, with that style's default icon. Each
 * public getter runs the same lookup and returns one part of it, so calls made for the same name
 * agree.
 */
package com.valvirix.sactin.Common

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.valvirix.sactin.R

import java.util.Locale

/**
 * The colour, icon and icon background the app shows for a subject, picked from its name.
 * Names that match no known subject always get the same colours for the same name.
 */
object SubjectUtils {

    /**
     * A colour and gradient background pair; icon is read only when a name matches no keyword.
     */
    private class SubjectStyle(
        @ColorRes val color: Int,
        @DrawableRes val background: Int,
        @DrawableRes val icon: Int
    )

    /**
     * BROWN and PINK share the red gradient, and DARKGREEN reuses g_green with its own background,
     * so each of those pairs differs in one part only.
     */
    private val BLUE = SubjectStyle(R.color.g_blue, R.drawable.button_blue_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val BROWN = SubjectStyle(R.color.g_brown, R.drawable.button_red_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val GREEN = SubjectStyle(R.color.g_green, R.drawable.button_green_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val ORANGE = SubjectStyle(R.color.g_orange, R.drawable.button_orange_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val PINK = SubjectStyle(R.color.g_pink, R.drawable.button_red_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val VIOLET = SubjectStyle(R.color.g_violet, R.drawable.button_violet_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val YELLOW = SubjectStyle(R.color.g_yellow, R.drawable.button_yellow_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)
    private val DARKGREEN = SubjectStyle(R.color.g_green, R.drawable.button_darkgreen_gradient_rounded_rect_12dp, R.drawable.ic_subject_default)

    /**
     * DARKGREEN is left out, so that style is reached only through a keyword.
     */
    private val FALLBACK = listOf(BLUE, BROWN, GREEN, ORANGE, PINK, VIOLET, YELLOW)

    /** keyword found in the lower-cased subject name -> (colour set, icon) */
    private val KEYWORDS: List<Triple<String, SubjectStyle, Int>> = listOf(
        Triple("english", BLUE, R.drawable.ic_subject_language),
        Triple("malayalam", GREEN, R.drawable.ic_subject_language),
        Triple("hindi", ORANGE, R.drawable.ic_subject_language),
        Triple("arabic", DARKGREEN, R.drawable.ic_subject_language),
        Triple("sanskrit", YELLOW, R.drawable.ic_subject_language),
        Triple("tamil", PINK, R.drawable.ic_subject_language),
        Triple("french", VIOLET, R.drawable.ic_subject_language),
        Triple("language", BLUE, R.drawable.ic_subject_language),
        Triple("math", VIOLET, R.drawable.ic_subject_maths),
        Triple("physics", ORANGE, R.drawable.ic_subject_physics),
        Triple("chemistry", YELLOW, R.drawable.ic_subject_chemistry),
        Triple("biology", GREEN, R.drawable.ic_subject_biology),
        Triple("botany", GREEN, R.drawable.ic_subject_biology),
        Triple("zoology", DARKGREEN, R.drawable.ic_subject_biology),
        Triple("evs", DARKGREEN, R.drawable.ic_subject_biology),
        Triple("environment", DARKGREEN, R.drawable.ic_subject_biology),
        Triple("science", DARKGREEN, R.drawable.ic_subject_chemistry),
        Triple("social", BROWN, R.drawable.ic_subject_social),
        Triple("history", BROWN, R.drawable.ic_subject_social),
        Triple("geography", GREEN, R.drawable.ic_subject_social),
        Triple("civics", BROWN, R.drawable.ic_subject_social),
        Triple("economics", ORANGE, R.drawable.ic_subject_social),
        Triple("computer", BLUE, R.drawable.ic_subject_computer),
        Triple("information technology", BLUE, R.drawable.ic_subject_computer),
        Triple("drawing", PINK, R.drawable.ic_subject_art),
        Triple("art", PINK, R.drawable.ic_subject_art),
        Triple("music", VIOLET, R.drawable.ic_subject_art),
        Triple("craft", PINK, R.drawable.ic_subject_art)
    )

    private fun find(subjectName: String?): Pair<SubjectStyle, Int> {
        // Lower-casing with Locale.ROOT keeps matching the same on every device locale; null,
        // blank and padded names are handled like their trimmed form.
        val name = subjectName?.trim()?.toLowerCase(Locale.ROOT) ?: ""
        // Matching is by substring and the first entry in list order wins. So "Computer Science"
        // hits "science" before "computer" (DARKGREEN, chemistry icon), and "Earth Studies" hits
        // "art".
        for ((keyword, style, icon) in KEYWORDS) {
            if (name.contains(keyword)) return Pair(style, icon)
        }
        // hashCode may be negative, so the remainder lies in -6..6 and abs maps it to 0..6.
        // String.hashCode is fixed by the JVM, so a name gets the same style on every run.
        val style = FALLBACK[Math.abs(name.hashCode() % FALLBACK.size)]
        return Pair(style, style.icon)
    }

    /** A colour resource (for ContextCompat.getColor) for the subject. */
    @ColorRes
    fun getSubjectColor(subjectName: String?): Int = find(subjectName).first.color

    /** A drawable resource: the subject's icon. */
    @DrawableRes
    fun getSubjectIconResource(subjectName: String?): Int = find(subjectName).second

    /** A drawable resource: the coloured rounded background behind the subject's icon. */
    @DrawableRes
    fun getSubjectBackgroundResource(subjectName: String?): Int = find(subjectName).first.background
}

/*
 * Keeps one shared descriptor for each of the SFM, GFM and CommonMark flavours, reused rather than
 * built per call.
 */
package cn.tallelin.rob.sformat.md

import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.flavours.space.SFMFlavourDescriptor

object Flavor {
    val SFM = SFMFlavourDescriptor()
    val GFM = GFMFlavourDescriptor()
    val CMF = CommonMarkFlavourDescriptor()
}

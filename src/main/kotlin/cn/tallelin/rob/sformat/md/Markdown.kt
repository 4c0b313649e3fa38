package cn.tallelin.rob.sformat.md

import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

/**
 * Convert markdown to html document
 * @param flavor The flavour descriptor.
 */
fun String.toHtml(flavor: MarkdownFlavourDescriptor = Flavor.GFM): String {
    // The parse tree and the generator must use the same flavour and source text.
    return HtmlGenerator(this, MarkdownParser(flavor).buildMarkdownTreeFromString(this), flavor).generateHtml()
}

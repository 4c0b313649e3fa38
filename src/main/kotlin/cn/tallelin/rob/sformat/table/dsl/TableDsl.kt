/*
 * Lets a table be written as a block of row calls run against a fresh builder.
 */
package cn.tallelin.rob.sformat.table.dsl

import cn.tallelin.rob.sformat.table.Table

inline fun table(builder: Table.Builder.() -> Unit): Table {
    return Table.Builder().apply(builder).build()
}

fun Table.Builder.row(vararg content: String): Table.Builder {
    return this.addRow(*content)
}

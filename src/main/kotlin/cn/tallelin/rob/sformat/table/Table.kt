/*
 * Renders rows of strings as a plain-text grid. The builder keeps each column at its longest
 * value's width, and toString pads cells to those widths, joins them with bars and puts dash lines
 * between rows.
 */
package cn.tallelin.rob.sformat.table

import kotlin.math.max

class Table private constructor(
    private val rows: List<List<String>>,
    private val columnWidths: List<Int>
) {

    data class Builder(
        private var maxColumns: Int = 0,
        private val rows: MutableList<List<String>> = mutableListOf()
    ) {
        private val columnWidths = mutableListOf<Int>()
        fun addRow(vararg values: String): Builder {
            this.maxColumns = max(this.maxColumns, values.size)
            this.rows.add(values.toList())
            // A row wider than any before adds columns at its own value lengths, while existing
            // columns only ever widen.
            values.forEachIndexed { index, value ->
                if (index >= columnWidths.size) {
                    columnWidths.add(value.length)
                } else {
                    columnWidths[index] = max(columnWidths[index], value.length)
                }
            }
            return this
        }

        fun build(): Table {
            while (this.columnWidths.size < this.maxColumns) {
                columnWidths.add(10)
            }
            return Table(rows, columnWidths)
        }
    }

    override fun toString(): String = buildString {
        rows.forEachIndexed { rowIndex, row ->
            row.forEachIndexed { index, value ->
                append(value.padEnd(columnWidths[index]))
                if (index < row.size - 1) {
                    append(" | ")
                }
            }
            appendLine()
            if (rowIndex != rows.lastIndex) {
                // Length is all column widths plus three per separator in this row, so widths 3
                // and 5 with two cells give 11.
                append("-".repeat(columnWidths.sum() + max(0, row.size - 1) * 3)).appendLine()
            }
        }
    }
}

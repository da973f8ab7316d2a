/*
 * Provides the nine coordinates of a 3-by-3 grid as objects built once at class load. The of
 * method hands out the prebuilt cell for a row and column instead of creating a new one.
 * Coordinates outside 0 to 2 are rejected with IllegalArgumentException.
 */
package app.core;

import java.lang.reflect.Array;

public final class MatrixIndex
{
    public static final MatrixIndex[][] CELLS;

    public int row;
    public int column;

    static {
        // The grid is filled row by row, so CELLS[r][c] holds the cell whose row is r and whose
        // column is c.
        CELLS = (MatrixIndex[][]) Array.newInstance(MatrixIndex.class, 3, 3);

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                MatrixIndex[] rowCells = CELLS[row];
                MatrixIndex cell = new MatrixIndex();

                if (row < 0 || row > 2) {
                    throw new IllegalArgumentException("mRow must be in range 0-2");
                }

                if (column < 0 || column > 2) {
                    throw new IllegalArgumentException("mColumn must be in range 0-2");
                }

                cell.row = row;
                cell.column = column;
                rowCells[column] = cell;
            }
        }
    }

    public static synchronized MatrixIndex of(int row, int column) {
        if (row >= 0 && row <= 2) {
            if (column >= 0 && column <= 2) {
                // Repeated calls with the same coordinates return the very same instance.
                return CELLS[row][column];
            } else {
                throw new IllegalArgumentException("mColumn must be in range 0-2");
            }
        } else {
            throw new IllegalArgumentException("mRow must be in range 0-2");
        }
    }

    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o instanceof MatrixIndex) {
            MatrixIndex other = (MatrixIndex) o;

            // Cells compare by row and column; any other object falls back to Object.equals.
            if (this.column == other.column && this.row == other.row) {
                isEqual = true;
            }

            return isEqual;
        } else {
            return super.equals(o);
        }
    }

    public String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("(ROW=").append(this.row).append(",COL="), this.column, ")");
    }
}

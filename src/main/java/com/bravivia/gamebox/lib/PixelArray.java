/*
 * Square grid of size by size cells, each holding a color, a value and a text, starting at -1, 0
 * and an empty string.
 */
package com.bravivia.gamebox.lib;

public class PixelArray {
    public int[][] color;
    public int[][] value;
    public String[][] text;

    public PixelArray(int size) {
        color = new int[size][size];
        value = new int[size][size];
        text = new String[size][size];
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                color[i][j] = -1;
                value[i][j] = 0;
                text[i][j] = "";
            }
    }
}

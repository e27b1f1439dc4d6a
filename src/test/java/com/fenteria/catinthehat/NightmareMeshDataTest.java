/*
 * Feeds NightmareMeshData.read JSON built in memory. The data is accepted only with format 1,
 * stride 11, and a part whose floats make whole 4-vertex quads with every value inside its range.
 * Any other input must throw IllegalArgumentException.
 */
package com.fenteria.catinthehat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** NightmareMeshData accepts whole quads of 11 floats in range, and rejects anything else. */
class NightmareMeshDataTest {
    /**
     * One vertex of 11 floats. The cases below swap single fields of it for values out of range.
     */
    private static final String VERTEX = "0.5, -1, 2, 0, 1, 0, 0.25, 0.75, 1, 0.5, 0";

    private static NightmareMeshData read(int format, int stride, String part) {
        return NightmareMeshData.read(new StringReader(
                "{\"format\": " + format + ", \"stride\": " + stride + ", \"parts\": {\"root\": [" + part + "]}}"));
    }

    private static String quad(String vertex) { return String.join(", ", vertex, vertex, vertex, vertex); }

    @Test
    void readsWholeQuads() {
        // Two quads give 8 vertices and 8 × 11 = 88 floats. Index 7 is the eighth value of the
        // first vertex, 0.75.
        NightmareMeshData mesh = read(1, 11, quad(VERTEX) + ", " + quad(VERTEX));
        assertEquals(8, mesh.vertexCount());
        assertEquals(88, mesh.parts().get("root").length);
        assertEquals(0.75F, mesh.parts().get("root")[7]);
    }

    @Test
    void rejectsOtherFormatsPartQuadsAndValuesOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> read(2, 11, quad(VERTEX)));
        assertThrows(IllegalArgumentException.class, () -> read(1, 12, quad(VERTEX)));
        // Three vertices are not a whole quad.
        assertThrows(IllegalArgumentException.class, () -> read(1, 11, String.join(", ", VERTEX, VERTEX, VERTEX)));
        // Only the third value contains "2,", so just that field becomes 10.5.
        assertThrows(IllegalArgumentException.class, () -> read(1, 11, quad(VERTEX.replace("2,", "10.5,"))));
        assertThrows(IllegalArgumentException.class, () -> read(1, 11, quad(VERTEX.replace("0.75", "1.5"))));
        // The match is the last two values, so the final 0 becomes -0.1.
        assertThrows(IllegalArgumentException.class, () -> read(1, 11, quad(VERTEX.replace("0.5, 0", "0.5, -0.1"))));
        // An empty part array is rejected too.
        assertThrows(IllegalArgumentException.class, () -> read(1, 11, ""));
    }
}

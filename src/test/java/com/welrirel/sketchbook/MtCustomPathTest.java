/*
 * Checks that an MtCustomPath keeps its geometry through Java serialization. roundTrip writes a
 * path to an in-memory ObjectOutputStream and reads it back. The test then compares the bounds and
 * the measured length of the original path with those of a copy made twice. Robolectric runs in
 * native graphics mode so that computeBounds and PathMeasure compute real geometry from the
 * restored moves, lines and quads.
 */
package com.welrirel.sketchbook;

import static org.junit.Assert.assertEquals;

import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtCustomPathTest {

    /**
     * Serializes into a byte array and deserializes from those same bytes, so nothing touches disk
     * and the cast back to MtCustomPath is the only type check.
     */
    private static MtCustomPath roundTrip(MtCustomPath path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(path);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (MtCustomPath) in.readObject();
        }
    }

    private static RectF bounds(MtCustomPath path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        return bounds;
    }

    @Test
    public void survivesSerializationWithMovesLinesAndQuadsReplayed() throws Exception {
        MtCustomPath path = new MtCustomPath();
        path.moveTo(10, 10);
        path.quadTo(50, 90, 90, 10);
        path.lineTo(90, 60);

        // The double copy checks that a deserialized path can itself be serialized again and still
        // give the same shape, with lengths within 0.01.
        MtCustomPath copy = roundTrip(roundTrip(path));
        assertEquals(bounds(path), bounds(copy));
        assertEquals(new PathMeasure(path, false).getLength(), new PathMeasure(copy, false).getLength(), 0.01);
    }
}

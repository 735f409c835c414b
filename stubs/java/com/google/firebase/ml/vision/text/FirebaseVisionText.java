// Stand-in for Firebase ML Vision's FirebaseVisionText: recognized text as blocks of lines.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

public class FirebaseVisionText {
    private final List<TextBlock> blocks;

    public FirebaseVisionText(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /**
     * Only the lines are kept here; the library's TextBlock also gives its own text, bounding box
     * and confidence.
     */
    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Float confidence;
        private final Rect boundingBox;

        public Line(String text, Float confidence, Rect boundingBox) {
            this.text = text;
            this.confidence = confidence;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Float getConfidence() {
            return confidence;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}

// Stand-in for the outside library BubbleView (com.cpiz.android.bubbleview), written from the app's calls.
package com.cpiz.android.bubbleview;

/** Settings shared by the bubble views. */
public interface BubbleStyle {
    /** The side of the bubble the arrow sticks out of. */
    enum ArrowDirection {
        Left, Up, Right, Down
    }
}

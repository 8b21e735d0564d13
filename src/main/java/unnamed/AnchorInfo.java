/*
 * Records the anchor for a list layout: the adapter position, a pixel coordinate, the fill
 * direction and a validity flag. assignFromView derives the coordinate from a child view through
 * LayoutOrientationHelper and corrects for any change in total space since the last layout.
 * assignCoordinateFromPadding instead anchors at the padded start or end. reset sets the sentinels
 * -1 and Integer.MIN_VALUE, and the constructor calls it, so a new instance starts out invalid.
 */
package unnamed;

import android.view.View;

public final class AnchorInfo {

    public LayoutOrientationHelper helper;
    public int position;
    public int coordinate;
    public boolean layoutFromEnd;
    public boolean valid;


    public  final void assignCoordinateFromPadding()  {
        coordinate = this.layoutFromEnd
                ? this.helper.getEndAfterPadding()
                : this.helper.getStartAfterPadding();
    }

    public final void assignFromView(View child,  int position)  {
        // lastTotalSpace equal to Integer.MIN_VALUE means no earlier measurement and gives an
        // offset of 0; otherwise, for example, a current total of 1000 against an earlier 1200
        // gives -200.
        int nextLayoutOffset = (this.helper.lastTotalSpace == Integer.MIN_VALUE) ? 0
                : this.helper.getTotalSpace() - this.helper.lastTotalSpace;
        // When space has not shrunk, the anchor sits on the child's edge; from the end, an offset
        // of 100 and a decorated end of 500 give a coordinate of 600.
        if (nextLayoutOffset >= 0) {
            if (this.layoutFromEnd) {
                int end = this.helper.getDecoratedEnd(child);
                this.coordinate = (this.helper.lastTotalSpace != Integer.MIN_VALUE
                        ? this.helper.getTotalSpace() - this.helper.lastTotalSpace : 0) + end;
            } else {
                this.coordinate = this.helper.getDecoratedStart(child);
            }
            this.position = position;
        } else {
            this.position = position;
            if (this.layoutFromEnd) {
                // For example, an end bound of 1000, an offset of -200 and a child end of 900 give
                // 1000 + 200 - 900 = 300, so the coordinate becomes 700.
                int spaceChange = this.helper.getEndAfterPadding() - nextLayoutOffset - this.helper.getDecoratedEnd(child);
                this.coordinate = this.helper.getEndAfterPadding() - spaceChange;
                if (spaceChange > 0) {
                    int estimatedChildStart = this.coordinate - this.helper.getDecoratedMeasurement(child);
                    int layoutStart = this.helper.getStartAfterPadding();
                    int startReference = layoutStart + Math.min(this.helper.getDecoratedStart(child) - layoutStart, 0);
                    int startOffset = estimatedChildStart - startReference;
                    // The child would begin before the start bound, so the coordinate moves toward
                    // the end by the overshoot, but by no more than spaceChange.
                    if (startOffset < 0) {
                        this.coordinate += Math.min(spaceChange, -startOffset);
                    }
                }
            } else {
                int start = this.helper.getDecoratedStart(child);
                int startOffset = start - this.helper.getStartAfterPadding();
                this.coordinate = start;
                // Only a child that starts after the start padding can be pulled back, and by no
                // more than that gap, when its estimated end overruns the end reference.
                if (startOffset > 0) {
                    int estimatedEnd = this.helper.getDecoratedMeasurement(child) + start;
                    int previousEndMargin = this.helper.getEndAfterPadding() - nextLayoutOffset - this.helper.getDecoratedEnd(child);
                    int endReference = this.helper.getEndAfterPadding() - Math.min(0, previousEndMargin);
                    int endMargin = endReference - estimatedEnd;
                    if (endMargin < 0) {
                        this.coordinate -= Math.min(startOffset, -endMargin);
                    }
                }
            }
        }
    }
    public  final void reset()  {
        this.position = -1;
        this.coordinate = Integer.MIN_VALUE;
        this.layoutFromEnd = false;
        this.valid = false;
    }

    @Override
    public String toString() {
        return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + "}";
    }

    public AnchorInfo() {
        reset();
    }

}

/*
 * Sets RecyclerView item offsets so that grid cells get even gaps. Each gap is split between the
 * two neighbouring cells by the cell's index within its span, column = position % spanCount. With
 * a vertical orientation that index runs left to right and rows stack downward. Otherwise the same
 * formulas run on the other axis, with top and bottom taking the roles of left and right. By
 * default includeEdge picks between two fixed layouts; once setEdgeOffsets has been called, each
 * side is chosen on its own from the same formulas.
 */
package com.melnodex.child.story.ui.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int orientation;

    /**
     * Stays false until setEdgeOffsets is called; while false, includeEdge alone decides the
     * layout.
     */
    private boolean offsetsEnabled = false;
    private boolean leftAligned = false;
    private boolean topAligned = false;
    private boolean rightAligned = false;
    private boolean bottomAligned = false;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge,int orientation) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.orientation = orientation;
    }

    //设置视图的哪个边需要对齐
    public void setEdgeOffsets(boolean left,boolean top, boolean right,boolean bottom){
        // Once called, includeEdge is no longer read.
        offsetsEnabled = true;
        leftAligned = left;
        topAligned = top;
        rightAligned = right;
        bottomAligned = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // With spanCount 3 the positions 0, 1, 2, 3 fall in columns 0, 1, 2, 0. Position is the
        // adapter position, so the first row or column is positions below spanCount.
        int column = position % spanCount; // item column
        if (orientation == RecyclerView.VERTICAL) {
            if (offsetsEnabled) {
                //左边对齐的情况下计算间隔
                if (leftAligned){
                    // With spacing 30 and spanCount 3, left is 30, 20 and 10 for columns 0, 1 and
                    // 2.
                    outRect.left
                            =
                            spacing
                                    //left等于总间隔减去当前item前的间隔
                                    - column * spacing / spanCount;
                }
                else {
                    // With spacing 30 and spanCount 3, left is 0, 10 and 20 for columns 0, 1 and
                    // 2, so the first column sits flush against the edge.
                    outRect.left =
                            column * spacing / spanCount;
                }
                //右边对齐的情况下的计算间隔
                if(rightAligned){
                    // With spacing 30 and spanCount 3, right is 10, 20 and 30 for columns 0, 1 and
                    // 2. Each inner gap, for example 10 plus 20 between columns 0 and 1, adds up
                    // to 30.
                    outRect.right
                            = (column + 1) * spacing / spanCount;
                }
                else {
                    // With spacing 30 and spanCount 3, right is 20, 10 and 0, so the last column
                    // sits flush, and each inner gap again adds up to 30.
                    outRect.right =
                            spacing
                                    - (column + 1) * spacing / spanCount;
                }
                //第一行上方画空
                if (topAligned) {
                    // Sides not set here stay at zero, because RecyclerView clears the rect before
                    // asking each decoration.
                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                }
                else{
                    //不是第一行画空
                    if (position >= spanCount) {
                        outRect.top = spacing; // item top
                    }
                }
                //每个item下方画空
                if(bottomAligned) {
                    outRect.bottom = spacing;
                }

            } else {
                if (includeEdge) {
                    // Every cell gets left plus right equal to spacing + spacing / spanCount (40
                    // for 30 and 3), so all cells shrink alike and both outer edges get the full
                    // spacing.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;

                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    // Every cell gets left plus right equal to spacing - spacing / spanCount (20
                    // for 30 and 3), with no outer edge spacing.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    if (position >= spanCount) {
                        outRect.top = spacing;
                    }
                }
            }
        }
        else {
            // The same split applied down the vertical axis, with top and bottom in place of left
            // and right and the first column taking the role of the first row.
            if (offsetsEnabled) {
                //上边对齐的情况下计算间隔
                if (topAligned){
                    outRect.top
                            =
                            spacing
                                    //top等于总间隔减去当前item前的间隔
                                    - column * spacing / spanCount;
                }
                else {
                    outRect.top =
                            column * spacing / spanCount;
                }
                //下边对齐的情况下的计算间隔
                if(bottomAligned){
                    outRect.bottom
                            = (column + 1) * spacing / spanCount;
                }
                else {
                    outRect.bottom =
                            spacing
                                    - (column + 1) * spacing / spanCount;
                }
                //第一列左侧画空
                if (leftAligned) {
                    if (position < spanCount) {
                        outRect.left = spacing;
                    }
                }
                else{
                    //不是第一列画空
                    if (position >= spanCount) {
                        outRect.left = spacing;
                    }
                }
                //每个item右侧画空
                if(rightAligned) {
                    outRect.right = spacing;
                }

            } else {
                if (includeEdge) {
                    // Same numbers as the vertical includeEdge case: with spacing 30 and spanCount
                    // 3, top is 30, 20 and 10 and bottom is 10, 20 and 30.
                    outRect.top = spacing - column * spacing / spanCount;
                    outRect.bottom = (column + 1) * spacing / spanCount;

                    if (position < spanCount) {
                        outRect.left = spacing;
                    }
                    outRect.right = spacing;
                } else {
                    outRect.top = column * spacing / spanCount;
                    outRect.bottom = spacing - (column + 1) * spacing / spanCount;
                    if (position >= spanCount) {
                        outRect.left = spacing;
                    }
                }
            }
        }
    }

}

/*
 * Maps a floor's layout of grid cells to one of eight view-type codes, ONE through THREE_AROUND_2.
 * getViewType dispatches on how many grids the floor has, and the helpers compare each grid's
 * width, height, left and top against 1 and 2. Cases that fit no two-grid pattern fall through to
 * the three-grid check, and anything that matches nothing ends as FOUR. Grids default to a
 * LinkedHashSet, so insertion order decides which grid is seen first.
 */
package com.eltatix.szapp.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class FloorModel{

    public static final int ONE = 0;

    public static final int FOUR = 1;

    public static final int TWO_UP = 2;

    public static final int TWO_AROUND = 3;

    public static final int THREE_UP_1 = 4;

    public static final int THREE_UP_2 = 5;

    public static final int THREE_AROUND_1 = 6;

    public static final int THREE_AROUND_2 = 7;


    /**
     * Reads the floor passed in, not this instance. Only counts 1 to 4 are handled; an empty
     * floor, or one with five or more grids, keeps the initial value ONE.
     */
    public int getViewType(FloorModel floorModel){
        int imageNum = floorModel.getGrids().size();
        int imageType = ONE;
        switch (imageNum){
            case 1://底层就只有一张图
                imageType = showOneFloor(floorModel);
                break;
            case 2://底层有两张图
                imageType = showTwoFloor(floorModel);
                break;
            case 3://底层有三张图
                imageType = showThreeFloor(floorModel);
                break;
            case 4://底层有四张图
                imageType = showFourFloor();
                break;
        }
        return imageType;
    }

    /**
     * A single 2x2 grid gives ONE. A single 1x1 grid goes to showThreeFloor, which finds no width
     * or height of 2 and returns FOUR. Any other size returns FOUR directly.
     */
    private int showOneFloor(FloorModel floorModel) {
        int imageType;
        FloorGridModel floorGridModel = floorModel.getGrids().iterator().next();
        if(floorGridModel.getWidth() == 2 && floorGridModel.getHeight() == 2){
            imageType = ONE;
        } else if (floorGridModel.getWidth() == 1 && floorGridModel.getHeight() == 1){
            imageType = showThreeFloor(floorModel);
        } else {
            imageType = showFourFloor();
        }
        return imageType;
    }

    private int showFourFloor() {
        return FOUR;
    }

    /**
     * Example: two grids 2 wide and 1 high give TWO_UP, and two grids 1 wide and 2 high give
     * TWO_AROUND. A 2x1 grid at left 1, top 1 paired with a 1x1 grid matches neither pattern, so
     * it goes to showThreeFloor, which returns THREE_UP_1.
     */
    private int showTwoFloor(FloorModel floorModel) {
        int imageType = TWO_UP;
        Iterator<FloorGridModel> iterator = floorModel.getGrids().iterator();
        FloorGridModel floorGridModel1 = iterator.next();
        FloorGridModel floorGridModel2 = iterator.next();
        if(floorGridModel1.getHeight()==1 && floorGridModel1.getWidth() == 1
                && floorGridModel2.getHeight()==1 && floorGridModel2.getWidth() == 1 ){
            imageType = showFourFloor();
        } else if ( floorGridModel1.getHeight()==1 && floorGridModel1.getWidth() == 2
                && floorGridModel2.getHeight()==1 && floorGridModel2.getWidth() == 2 ){
            imageType = TWO_UP;
        } else if(floorGridModel1.getHeight()==2 && floorGridModel1.getWidth() == 1
                && floorGridModel2.getHeight()==2 && floorGridModel2.getWidth() == 1 ){
            imageType = TWO_AROUND;
        } else {
            imageType = showThreeFloor(floorModel);
        }
        return imageType;
    }

    /**
     * Width is tested before height, so a grid 2 wide decides the result even if it is also 2
     * high. A grid 2 high decides only when it sits at left 1 or 2 with top 1; otherwise the loop
     * moves on to the next grid.
     */
    private int showThreeFloor(FloorModel floorModel) {
        int imageType;
        for(FloorGridModel floorGridModel : floorModel.getGrids()){
            if(floorGridModel.getWidth() == 2 ){
                if(floorGridModel.getLeft()==1 && floorGridModel.getTop() == 1){
                    imageType = THREE_UP_1;
                }else{
                    imageType = THREE_UP_2;
                }
                return imageType;
            }else if (floorGridModel.getHeight() ==2){
                if(floorGridModel.getLeft()==1 && floorGridModel.getTop() == 1){
                    imageType = THREE_AROUND_1;
                    return imageType;
                }else if(floorGridModel.getLeft()==2 && floorGridModel.getTop() == 1 ){
                    imageType = THREE_AROUND_2;
                    return imageType;
                }
            }
        }
        imageType = showFourFloor();
        return imageType;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<PositionsModel> getPositions() {
        return positions;
    }

    public void setPositions(List<PositionsModel> positions) {
        this.positions = positions;
    }

    public Collection<FloorGridModel> getGrids() {
        return grids;
    }

    public void setGrids(Collection<FloorGridModel> grids) {
        this.grids = grids;
    }

    public long id;
    private String caption;
    private String alias;
    private List<PositionsModel> positions;
    /**
     * Starts as an empty LinkedHashSet, so getGrids is non-null until setGrids replaces it. The
     * helpers take the first, or the first matching, grid in its insertion order.
     */
    private Collection<FloorGridModel> grids = new LinkedHashSet<FloorGridModel>();

}

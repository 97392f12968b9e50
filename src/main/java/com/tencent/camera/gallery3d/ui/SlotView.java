/*
 * Draws a scrollable grid of display items on a GL canvas, with a header or pull-to-refresh band
 * above the top, a loading or end marker below the last slot, an empty-state message and a
 * scrollbar that slides out after release. Each item is wrapped in an ItemEntry that is kept both
 * in slotList, which sets drawing order, and in itemMap, which gives lookup by item. Touches reach
 * a GestureDetector, or handleTouch while the scrollbar is being dragged, and both move the
 * ScrollHelper. On each frame onRender advances that scroller and copies its position into scrollX
 * or scrollY and into SlotLayout through setScrollPosition, then draws everything in content
 * coordinates. A release past two slot heights above the top animates the list to rest one slot
 * height open, sets pullState to 2 and calls the refresh listener. touchDownTime and touchUpTime
 * decide how long the scrollbar stays visible.
 */
package com.tencent.camera.gallery3d.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.beauti.unngfse.R;
import com.lib.common.util.MathUtils;
import com.tencent.camera.gallery3d.anim.FloatAnimation;
import com.tencent.camera.gallery3d.anim.QOverShootInterpolator;
import com.tencent.camera.gallery3d.common.DisplayUtils;
import com.tencent.camera.gallery3d.common.NodeList;
import com.tencent.camera.gallery3d.common.NodeLists;

import java.util.ArrayList;
import java.util.HashMap;

public class SlotView extends GLView {
    /**
     * Passed to canvas.save before each slot is drawn; the matching restore in renderSlot returns
     * the canvas to its state before that slot's alpha, matrix and rotation changes.
     */
    private static final int SLOT_SAVE_FLAGS = 6;
    /**
     * Density-independent size, converted to pixels, that becomes scrollbarMargin.
     */
    private static final int SCROLL_BAR_SIZE = 4;
    /**
     * Density-independent gap subtracted from each header icon's x so the icon sits slightly left
     * of its computed spot.
     */
    private static final int TOOLBAR_ICON_GAP = 3;
    /**
     * Divisor for the header's side margin: a 700 px wide view gets contentLeft 100 and two tabs
     * 250 px wide each.
     */
    private static final int TOOLBAR_MARGIN = 7;
    /**
     * One slot height in pixels. It is the height of the header band, the unit of the pull
     * threshold (a release at two slot heights triggers a refresh) and the height of the loading
     * row.
     */
    static final int slotSize = DisplayUtils.dpToPixel(45);
    private ResourceTexture allNormalIcon;
    private ResourceTexture allPressedIcon;
    /**
     * Lets removeSlot find an item's entry without walking slotList; addSlot writes to both
     * collections.
     */
    private final HashMap<DisplayItem, ItemEntry> itemMap = new HashMap<>();
    /**
     * Edge effect. It is told when scrolling hits 0 or the limit, gets scroll deltas and releases,
     * and while it animates it supplies each slot's full transform in place of a plain translate.
     */
    final ScrollEffect flingScroller = new ScrollEffect();
    private ResourceTexture leftTabNormal;
    private ResourceTexture leftTabPressed;
    /**
     * Entries in drawing order. onRender walks it from last to first, and an empty list is what
     * triggers the empty-state drawing.
     */
    public NodeList slotList = NodeLists.create();
    /**
     * Together with tempSlots, this forms a pair of lists swapped between render passes. They are
     * reused on every frame, so onRender leaves both empty when it finishes.
     */
    private ArrayList<ItemEntry> pendingSlots = new ArrayList<>();
    private ArrayList<ItemEntry> tempSlots = new ArrayList<>();
    /**
     * Set when a touch lifts and reset to 0 when a touch goes down; isRecentlyReleased compares it
     * with touchDownTime to keep the scrollbar visible.
     */
    private long touchUpTime;
    /**
     * Whether the previous frame still needed animation. A true-to-false change fires
     * onAnimationEnd exactly once.
     */
    private boolean wasActive = false;
    /**
     * onLayout does its work when the size changed or when this is false, and always clears it
     * afterwards. Setting it true therefore makes the next layout of unchanged size do nothing,
     * and makes a size-changing layout skip scrolling back to the previously centred slot.
     */
    public boolean firstLayout;
    /**
     * Created by setTransform. Its progress blends each slot from the position given by
     * positionTransform toward its layout target.
     */
    private TransitionAnimation transitionAnim = null;
    /**
     * Given a slot's identity and its target in view coordinates (scroll removed), returns the
     * position the slot starts its transition from.
     */
    private PositionProvider positionTransform;
    private ResourceTexture refreshIcon;
    private ResourceTexture rightTabNormal;
    private ResourceTexture rightTabPressed;
    private long touchDownTime;
    ScrollListener scrollCallback;
    /**
     * Scratch Position reused by renderSlot. The rectangle a slot is drawn with may be this
     * object, so its contents are valid only within one renderSlot call.
     */
    private final Position tempTransform = new Position();
    private ResourceTexture timeNormalIcon;
    private ResourceTexture timePressedIcon;
    private NinePatchTexture toolbarBg;
    private NinePatchTexture toolbarSecondBg;
    private NinePatchTexture toolbarTabBg;
    protected final SlotLayout layout = new SlotLayout(this);
    /**
     * Slot index to centre on the next selectSlot call; -1 means none.
     */
    private int pendingFocusSlot = -1;
    /**
     * At 0 the flingScroller edge effect is fed and resized; other values bypass it.
     */
    int scrollMode = 0;
    protected boolean enabled = false;
    /**
     * Top edge passed to onLayout. It must be positive for the scrollbar to draw, and it offsets
     * the scrollbar's hit rectangle vertically.
     */
    public int top = 0;
    /**
     * True only after a frame actually drew the thumb; onTouchEvent tests the hit rectangle only
     * while this holds.
     */
    private boolean scrollbarVisible = false;
    /**
     * Thumb area from the last drawn frame, widened to the right by scrollbarWidth so it is easier
     * to grab.
     */
    private Rect scrollbarHitRect = new Rect();
    /**
     * Last position produced by flingAnim. Touch release compares it against two slot heights
     * above the top.
     */
    int animScrollPos = 0;
    int pullThreshold = SlotView.slotSize;
    /**
     * 1 highlights the left header tab and shows the pull/leave texts; 2 highlights the right tab
     * and shows the refresh-now text. A release past the threshold sets it to 2.
     */
    int pullState = 1;
    /**
     * In mode 4, decides whether the empty icon is drawn above the texts and counted in the
     * centring height.
     */
    private boolean showEmptyIcon = false;
    /**
     * Top y of the mode 4 empty-state block, computed on each frame so the block sits vertically
     * centred.
     */
    private int emptyOffset = 0;
    private boolean draggingScrollbar = false;
    /**
     * Extra width beyond the right edge added to the scrollbar hit rectangle.
     */
    private int scrollbarWidth = DisplayUtils.dpToPixel(30);
    /**
     * Set by showEmptyState. onRender clears it on any frame where slots exist.
     */
    private boolean showEmpty = false;
    /**
     * 1 draws loading text in a slot-height row under the last slot; 2 draws the end icon there;
     * other values draw neither.
     */
    private int loadState;
    /**
     * X origin of the header, pull or footer content. It is recomputed right before each use, so
     * it only holds the value from the last block drawn.
     */
    int contentLeft;
    /**
     * Receives onUserInteraction for every non-scrollbar touch and onAnimationEnd when frames stop
     * animating.
     */
    SlotViewListener refreshListener;
    private StringTexture refreshNowText;
    private StringTexture pullText;
    private StringTexture noMorePicsText;
    private StringTexture leaveText;
    private StringTexture loadingText;
    Context mContext;
    /**
     * Points to whichever of pullUpAnim or pullDownAnim was started last when the pull crossed the
     * threshold.
     */
    private FloatAnimation arrowAnim;
    private FloatAnimation pullUpAnim;
    private FloatAnimation pullDownAnim;
    private QOverShootInterpolator overshootInterpolator;
    private StringTexture otherTimeText;
    private StringTexture otherNameText;
    private StringTexture historyVisitText;
    private final GestureDetector gestureDetector;
    /**
     * True when a down event interrupted a scroll that was still running.
     */
    boolean touchStarted;
    /**
     * Y of the last handled move. During scrollbar drags it is only advanced once a move of at
     * least one pixel is applied.
     */
    private float lastTouchY;
    /**
     * Enables the pull-to-refresh band and lets flingAnim drive the scroll position.
     */
    boolean pullEnabled;
    /**
     * Moves the scroll position after a release above the top, either back to 0 or to the refresh
     * rest position.
     */
    private FloatAnimation flingAnim;
    /**
     * Gets onRefresh when a release passes the two-slot-height threshold.
     */
    protected PullRefreshListener overScrollListener;
    protected final ScrollHelper scrollController;
    boolean showHeader;
    private int mode;
    private StringTexture emptyText;
    private ResourceTexture emptyIcon;
    private ResourceTexture cloudEndIcon;
    /**
     * scrollY from the previous pull-band frame, compared with the threshold to detect the frame
     * on which the pull crosses it.
     */
    private int lastScrollPos;
    private StringTexture emptyTitle;
    private StringTexture emptyTip1;
    private StringTexture emptyTip2;
    private StringTexture emptyTip3;
    private StringTexture emptyTip4;
    private StringTexture emptyTip5;
    private ResourceTexture scrollbarThumb;
    /**
     * Pixel gap between the scrollbar thumb and the right edge, also counted in the thumb's width.
     */
    public int scrollbarMargin;

    /**
     * Loads every texture up front, so drawing never touches resources. mode selects the
     * empty-state text, and mode 4 also loads the extra tips that onRender's mode 4 branch reads.
     */
    public SlotView(Context context, int mode) {
        this.mContext = context;
        this.gestureDetector = new GestureDetector(context, new SlotGestureListener(this));
        this.scrollController = new ScrollHelper(context);
        this.toolbarBg = new NinePatchTexture(context, R.drawable.hiden_toolbar_bg);
        this.toolbarSecondBg = new NinePatchTexture(context, R.drawable.hiden_toolbar_second_bg);
        this.toolbarTabBg = new NinePatchTexture(context, R.drawable.hiden_toolbar_tab_bg);
        this.timeNormalIcon = new ResourceTexture(context, R.drawable.icon_time_normal);
        this.timePressedIcon = new ResourceTexture(context, R.drawable.icon_time_pressed);
        this.allNormalIcon = new ResourceTexture(context, R.drawable.icon_all_normal);
        this.allPressedIcon = new ResourceTexture(context, R.drawable.icon_all_pressed);
        this.refreshIcon = new ResourceTexture(context, R.drawable.refresh_icon_down);
        this.cloudEndIcon = new ResourceTexture(context, R.drawable.cloud_end);
        this.leftTabNormal = new ResourceTexture(context, R.drawable.left_tab2_normal);
        this.leftTabPressed = new ResourceTexture(context, R.drawable.left_tab2_pressed);
        this.rightTabNormal = new ResourceTexture(context, R.drawable.right_tab2_normal);
        this.rightTabPressed = new ResourceTexture(context, R.drawable.right_tab2_pressed);
        if (mode == 4) {
            this.emptyIcon = new ResourceTexture(context, R.drawable.ic_gallery_empty2);
        } else {
            this.emptyIcon = new ResourceTexture(context, R.drawable.ic_gallery_empty2);
        }
        // The empty message string comes from getEmptyTextRes, so only mode 4 gets the cloud
        // wording.
        this.emptyText = StringTexture.newInstance(context.getString(getEmptyTextRes(mode)), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF5F5F5F);
        // The tip textures exist only in mode 4; the mode 4 branch of onRender is the only place
        // that reads them.
        if (mode == 4) {
            initEmptyTexts(context);
        }
        this.mode = mode;
        this.otherTimeText = StringTexture.newInstance(context.getString(R.string.other_foler_time), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), Color.BLACK);
        this.otherTimeText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.otherNameText = StringTexture.newInstance(context.getString(R.string.other_foler_name), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), Color.BLACK);
        this.otherNameText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.historyVisitText = StringTexture.newInstance(context.getString(R.string.history_visit), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), Color.BLACK);
        this.historyVisitText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.pullText = StringTexture.newInstance(context.getString(R.string.refresh_pull), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF232323);
        this.pullText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.leaveText = StringTexture.newInstance(context.getString(R.string.refresh_leave), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF232323);
        this.leaveText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.refreshNowText = StringTexture.newInstance(context.getString(R.string.refresh_now), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF232323);
        this.refreshNowText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.loadingText = StringTexture.newInstance(context.getString(R.string.loading_now), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF232323);
        this.loadingText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.noMorePicsText = StringTexture.newInstance(context.getString(R.string.no_more_pictures), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF232323);
        this.noMorePicsText.setShadowLayer(1.0f, 0.0f, 2.0f, Integer.MAX_VALUE);
        this.scrollbarThumb = new ResourceTexture(context, R.drawable.mscrollerbar);
        this.scrollbarVisible = false;
        this.scrollbarMargin = DisplayUtils.dpToPixel(SCROLL_BAR_SIZE);
        this.overshootInterpolator = new QOverShootInterpolator();
        // The arrow turns 0 to 180 degrees over 300 ms when the pull passes the threshold, and
        // back when it returns. The two animations are separate objects so either can restart
        // without affecting the other.
        this.pullUpAnim = new FloatAnimation(0.0f, 180.0f, 300);
        this.pullUpAnim.setInterpolator(this.overshootInterpolator);
        this.pullDownAnim = new FloatAnimation(180.0f, 0.0f, 300);
        this.pullDownAnim.setInterpolator(new QOverShootInterpolator());
    }

    /**
     * Draws one slot and returns the flags from the item's render: bit 1 asks to be drawn again in
     * the next pass, bit 2 asks for another frame. progress is 1 when no transition is running, so
     * the slot is drawn at its target.
     */
    private int renderSlot(GLCanvas canvas, ItemEntry slot, float progress, int pass, boolean isPlaying) {
        canvas.save(SLOT_SAVE_FLAGS);
        Position currentRect = slot.target;
        // The target is converted to view coordinates before the provider is asked, because the
        // provider works without scroll. The result is moved back to content coordinates, then
        // blended with the target by progress into the scratch Position.
        if (this.positionTransform != null) {
            Position current = this.tempTransform;
            current.set(slot.target);
            current.x -= this.scrollX;
            current.y -= this.scrollY;
            Position targetRect = this.positionTransform.getPosition(slot.item.getIdentity(), current);
            targetRect.x += this.scrollX;
            targetRect.y += this.scrollY;
            currentRect = this.tempTransform;
            Position.interpolate(targetRect, slot.target, currentRect, progress);
        }
        canvas.setAlpha(currentRect.alpha);
        // While the edge effect plays, it builds the whole matrix from the current and base
        // positions plus the scroll, instead of a plain translate.
        if (isPlaying) {
            canvas.multiplyMatrix(this.flingScroller.getTransform(currentRect, slot.base, this.scrollX, this.scrollY), 0);
        } else {
            canvas.translate(currentRect.x, currentRect.y, currentRect.z);
        }
        // Rotation is about the z axis at the slot's origin, applied after positioning.
        canvas.rotate(currentRect.theta, 0.0f, 0.0f, 1.0f);
        int result = slot.item.render(canvas, pass);
        canvas.restore();
        return result;
    }

    /**
     * Scrolls on the layout's axis only. An unchanged position is ignored unless force is set, in
     * which case the layout and scroll callback are still notified (selectSlot relies on this).
     */
    private void setScrollPosition(int position, boolean force) {
        boolean isHorizontal = this.layout.isHorizontal();
        if (force || (isHorizontal ? position != this.scrollX : position != this.scrollY)) {
            if (isHorizontal) {
                this.scrollX = position;
            } else {
                this.scrollY = position;
            }
            this.layout.setScrollPosition(position);
            notifyScrollChanged(position);
        }
    }

    /**
     * Builds the title and five tip textures for the mode 4 empty state; the title uses the middle
     * text size and the tips the small one.
     */
    private void initEmptyTexts(Context context) {
        this.emptyTitle = StringTexture.newInstance(context.getString(R.string.cloud_no_photo), context.getResources().getDimensionPixelSize(R.dimen.default_middle_textsize), 0xFF5F5F5F);
        this.emptyTip1 = StringTexture.newInstance(context.getString(R.string.cloud_no_photo_tips_1), context.getResources().getDimensionPixelSize(R.dimen.default_small_textsize), 0xFF5F5F5F);
        this.emptyTip2 = StringTexture.newInstance(context.getString(R.string.cloud_no_photo_tips_2), context.getResources().getDimensionPixelSize(R.dimen.default_small_textsize), 0xFF5F5F5F);
        this.emptyTip3 = StringTexture.newInstance(context.getString(R.string.cloud_no_photo_tips_3), context.getResources().getDimensionPixelSize(R.dimen.default_small_textsize), 0xFF5F5F5F);
        this.emptyTip4 = StringTexture.newInstance(context.getString(R.string.cloud_no_photo_tips_4), context.getResources().getDimensionPixelSize(R.dimen.default_small_textsize), 0xFF5F5F5F);
        this.emptyTip5 = StringTexture.newInstance(context.getString(R.string.cloud_no_photo_tips_5), context.getResources().getDimensionPixelSize(R.dimen.default_small_textsize), 0xFF5F5F5F);
    }

    /**
     * Mode 4 is the cloud album; the other modes show the pictures on the device.
     */
    private int getEmptyTextRes(int mode) {
        return mode == 4 ? R.string.cloud_no_photo : R.string.no_photo;
    }

    /**
     * True while a finger is down, because a down resets touchUpTime to 0 so touchDownTime is
     * greater, and for 1800 ms after release. Released 1000 ms ago gives true, 2000 ms ago false;
     * before any touch both are 0, so it is false.
     */
    private boolean isRecentlyReleased() {
        return this.touchDownTime > this.touchUpTime || SystemClock.uptimeMillis() - this.touchUpTime < 1800L;
    }

    /**
     * Takes effect only while slotList is empty; the next frame with any slot clears the flag
     * again.
     */
    public void showEmptyState() {
        this.showEmpty = true;
        invalidate();
    }

    public void setPullState(int state) {
        this.pullState = state;
    }

    /**
     * Hook called from onLayout with the new width and height; empty here.
     */
    protected void onScrolled(int width, int height) {
    }

    /**
     * Unknown items are ignored. A known item is dropped from itemMap, and its entry is then told
     * to remove itself.
     */
    public void removeSlot(DisplayItem item) {
        ItemEntry entry = this.itemMap.remove(item);
        if (entry != null) {
            entry.remove();
        }
    }

    public void setScrollCallback(ScrollListener callback) {
        this.scrollCallback = callback;
    }

    @Override
    public void addView(GLView child) {
        // Slot items are drawn from slotList by onRender, so ordinary child views are refused.
        throw new UnsupportedOperationException();
    }

    /**
     * Fills the collector with each slot's target in view coordinates (scroll subtracted), keyed
     * by item identity. One Position object is reused for every put.
     */
    public void forEachSlot(PositionCollector collector) {
        collector.clear();
        NodeList list = this.slotList;
        ItemEntry slot = (ItemEntry) list.getFirst();
        Position rect = new Position();
        while (slot != null) {
            rect.set(slot.target);
            rect.x -= this.scrollX;
            rect.y -= this.scrollY;
            collector.put(slot.item.getIdentity(), rect);
            slot = (ItemEntry) list.nextOf(slot);
        }
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        super.onRender(canvas);
        boolean isHorizontal = this.layout.isHorizontal();
        long now = canvas.currentAnimationTimeMillis();
        // true means the scroller still needs more frames.
        boolean more = this.scrollController.advanceAnimation(now);
        // Captured before this frame's position is applied, so an edge can be detected on the
        // frame the scroll lands on it.
        int previousPosition = isHorizontal ? this.scrollX : this.scrollY;
        // While the release animation runs, it overrides the scroller each frame, so the list
        // glides back to 0 or to the refresh rest position.
        if (pullEnabled && this.flingAnim != null && this.flingAnim.isActive()) {
            this.flingAnim.calculate(now);
            animScrollPos = (int) this.flingAnim.get();
            this.scrollController.setPosition(animScrollPos);
            invalidate();
        }
        // Applies this frame's scroller position to the view; an unchanged value does nothing.
        setScrollPosition(this.scrollController.getPosition(), false);
        boolean isPlaying = false;
        if (this.scrollMode == 0) {
            int currentPosition = isHorizontal ? this.scrollX : this.scrollY;
            int scrollLimit = this.layout.getScrollLimit();
            // An edge counts only when this frame moved from inside the range onto exactly 0 or
            // the limit. For a limit of 1000, moving from 980 to 1000 hits the bottom edge; the
            // velocity is negated there so the effect gets an opposite sign at each end.
            if (previousPosition > 0 && currentPosition == 0 || previousPosition < scrollLimit && currentPosition == scrollLimit) {
                float velocity = this.scrollController.getCurrVelocity();
                if (currentPosition == scrollLimit) {
                    velocity = -velocity;
                }
                if (!Float.isNaN(velocity)) {
                    this.flingScroller.edgeReached(velocity);
                }
            }
            // When true, renderSlot uses the edge effect's matrix for every slot on this frame.
            isPlaying = this.flingScroller.advanceAnimation();
        }
        more |= isPlaying;
        float progress = 1.0f;
        if (this.transitionAnim != null) {
            more |= this.transitionAnim.calculate(now);
            progress = this.transitionAnim.progress;
        }
        // Moves drawing into content coordinates for everything below; the translate is reversed
        // before the scrollbar is drawn.
        if (isHorizontal) {
            canvas.translate(-this.scrollX, 0.0f, 0.0f);
        } else {
            canvas.translate(0.0f, -this.scrollY, 0.0f);
        }
        // A negative scrollY means the list is pulled above its top, so the band from -slotSize to
        // 0 is on screen.
        if (this.scrollY < 0) {
            if (this.showHeader) {
                int width = getWidth();
                int iconOffset = DisplayUtils.dpToPixel(TOOLBAR_ICON_GAP);
                // Background runs slightly past both sides so its edges stay off screen.
                canvas.drawTexture(this.toolbarBg, -20, -slotSize, width + 50, slotSize);
                this.contentLeft = width / TOOLBAR_MARGIN;
                // Example: width 700 gives contentLeft 100 and tabWidth 250, so the left tab
                // covers 100 to 350 and the right tab 350 to 600.
                int tabWidth = (width - this.contentLeft * 2) / 2;
                int bgOffsetY = -(slotSize - (slotSize - toolbarSecondBg.getHeight()) / 2);
                // Centres the left tab's icon and label pair: the spare width after both is split
                // evenly on each side.
                int timeX = this.contentLeft + (tabWidth - timeNormalIcon.getWidth() - otherTimeText.getWidth()) / 2;
                // This works out to -(slotSize + h) / 2, which centres the text in the band. With
                // slotSize 90 and h 30 it is -60, so the text spans -60 to -30 around the band's
                // middle at -45.
                int textY = -(slotSize - (slotSize - otherTimeText.getHeight()) / 2);
                int tabY = -(slotSize - (slotSize - toolbarTabBg.getHeight()) / 2);
                if (this.pullState == 1) {
                    leftTabPressed.draw(canvas, this.contentLeft, tabY, tabWidth, leftTabPressed.getHeight());
                    canvas.drawTexture(timePressedIcon, timeX - iconOffset, textY, timePressedIcon.getWidth(), timePressedIcon.getHeight());
                } else {
                    leftTabNormal.draw(canvas, this.contentLeft, tabY, tabWidth, leftTabNormal.getHeight());
                    canvas.drawTexture(timeNormalIcon, timeX - iconOffset, textY, timeNormalIcon.getWidth(), timeNormalIcon.getHeight());
                }
                canvas.drawTexture(otherTimeText, timeX + timeNormalIcon.getWidth(), textY + (int) DisplayUtils.dpToPixel(1.5f), otherTimeText.getWidth(), otherTimeText.getHeight());
                int rightX = this.contentLeft + tabWidth + (tabWidth - allNormalIcon.getWidth() - otherNameText.getWidth()) / 2;
                if (this.pullState == 2) {
                    rightTabPressed.draw(canvas, this.contentLeft + tabWidth, tabY, tabWidth, rightTabPressed.getHeight());
                    canvas.drawTexture(allPressedIcon, rightX - iconOffset, textY, allPressedIcon.getWidth(), allPressedIcon.getHeight());
                } else {
                    rightTabNormal.draw(canvas, this.contentLeft + tabWidth, tabY, tabWidth, rightTabNormal.getHeight());
                    canvas.drawTexture(allNormalIcon, rightX - iconOffset, textY, allNormalIcon.getWidth(), allNormalIcon.getHeight());
                }
                canvas.drawTexture(otherNameText, rightX + allNormalIcon.getWidth(), textY + (int) DisplayUtils.dpToPixel(1.5f), otherNameText.getWidth(), otherNameText.getHeight());
            } else if (this.pullEnabled) {
                this.contentLeft = (getWidth() - pullText.getWidth()) / 2;
                int iconWidth = refreshIcon.getWidth();
                int iconHeight = refreshIcon.getHeight();
                int textY = -(slotSize - (slotSize - leaveText.getHeight()) / 2);
                int textX = this.contentLeft;
                int animDeg;
                if (this.pullState == 1) {
                    // The threshold is two slot heights above the top. lastScrollPos lets the
                    // arrow flip only on the frame the pull crosses it: with slotSize 90, going
                    // from -200 to -150 starts the turn back to 0, and going from -150 to -200
                    // starts the turn to 180.
                    if (this.scrollY > slotSize * -2) {
                        if (this.lastScrollPos < slotSize * -2) {
                            this.arrowAnim = this.pullDownAnim;
                            this.arrowAnim.forceStop();
                            this.arrowAnim.start();
                        }
                        this.lastScrollPos = this.scrollY;
                        canvas.drawTexture(pullText, textX, textY, pullText.getWidth(), pullText.getHeight());
                        animDeg = 0;
                    } else {
                        if (this.lastScrollPos > slotSize * -2) {
                            this.arrowAnim = this.pullUpAnim;
                            this.arrowAnim.forceStop();
                            this.arrowAnim.start();
                        }
                        this.lastScrollPos = this.scrollY;
                        canvas.drawTexture(leaveText, textX, textY, leaveText.getWidth(), leaveText.getHeight());
                        animDeg = 180;
                    }
                } else {
                    canvas.drawTexture(refreshNowText, textX, textY, refreshNowText.getWidth(), refreshNowText.getHeight());
                    animDeg = 180;
                }
                int iconX = this.contentLeft + pullText.getWidth() / 2;
                // The arrow is centred horizontally over the pull text and raised 25 dp above the
                // text row.
                int iconY = iconHeight / 2 + textY - pullText.getHeight() - DisplayUtils.dpToPixel(25);
                // The translate to the arrow's centre comes first so the rotation turns it in
                // place; the running animation's angle takes priority over the resting angle.
                canvas.save(5);
                canvas.translate(iconX, iconY, 0.0f);
                if (this.arrowAnim != null && this.arrowAnim.isActive()) {
                    this.arrowAnim.calculate(now);
                    float animAngle = this.arrowAnim.get();
                    canvas.rotate(animAngle, 0.0f, 0.0f, 1.0f);
                } else {
                    canvas.rotate(animDeg, 0.0f, 0.0f, 1.0f);
                }
                canvas.drawTexture(refreshIcon, -iconWidth / 2, -iconHeight / 2, iconWidth, iconHeight);
                canvas.translate(-iconX, -iconY, 0.0f);
                canvas.restore();
            }
        }
        if (this.loadState == 1) {
            this.contentLeft = (getWidth() - loadingText.getWidth()) / 2;
            // The loading text is centred in a slot-height row starting at the bottom of the
            // laid-out slots.
            int loadingY = this.layout.getSlotsBottom() + (slotSize - loadingText.getHeight()) / 2;
            int resultX = this.contentLeft;
            canvas.drawTexture(loadingText, resultX, loadingY, loadingText.getWidth(), loadingText.getHeight());
        } else if (this.loadState == 2) {
            this.contentLeft = (getWidth() - cloudEndIcon.getWidth()) / 2;
            int contentY = this.layout.getSlotsBottom() + (slotSize - cloudEndIcon.getHeight()) / 2 + DisplayUtils.dpToPixel(5);
            int resultX = this.contentLeft;
            // The end icon is drawn only when its y is beyond the view height, so nothing appears
            // when the slots end within the first screen.
            if (contentY > getHeight()) {
                canvas.drawTexture(cloudEndIcon, resultX, contentY, cloudEndIcon.getWidth(), cloudEndIcon.getHeight());
            }
        }
        NodeList list = this.slotList;
        // Pass 0 draws every slot, last entry first; slots that set bit 1 are queued for another
        // pass, and bit 2 requests another frame.
        for (ItemEntry slot = (ItemEntry) list.getLast(); slot != null; slot = (ItemEntry) list.previousOf(slot)) {
            int flags = renderSlot(canvas, slot, progress, 0, isPlaying);
            if ((flags & 1) != 0) {
                this.pendingSlots.add(slot);
            }
            more |= (flags & 2) != 0;
        }
        // Items asking for another pass are rendered again until none is left.
        int pass = 1;
        while (!this.pendingSlots.isEmpty()) {
            int size = this.pendingSlots.size();
            for (int i = 0; i < size; i++) {
                ItemEntry slot2 = this.pendingSlots.get(i);
                int flags2 = renderSlot(canvas, slot2, progress, pass, isPlaying);
                if ((flags2 & 1) != 0) {
                    this.tempSlots.add(slot2);
                }
                more |= (flags2 & 2) != 0;
            }
            // Clearing before the swap leaves tempSlots empty for the next round, while
            // pendingSlots takes the slots queued in this one.
            this.pendingSlots.clear();
            ArrayList<ItemEntry> temp = this.tempSlots;
            this.tempSlots = this.pendingSlots;
            this.pendingSlots = temp;
            pass++;
        }
        // Empty-state drawing needs both no slots and showEmpty; otherwise the flag is dropped, so
        // a later empty list needs showEmptyState again.
        if (this.slotList.getLast() == null && this.showEmpty) {
            if (this.mode == 4) {
                if (this.showEmptyIcon) {
                    // Centres the block: the heights of the pieces and a fixed gap allowance are
                    // taken from the view height, and half of what remains becomes the top offset.
                    this.emptyOffset = (getHeight() - (emptyIcon.getHeight() + emptyTitle.getHeight() + emptyTip1.getHeight() + emptyTip2.getHeight() + emptyTip3.getHeight() + emptyTip4.getHeight() + emptyTip5.getHeight()) - 80) / 2;
                } else {
                    this.emptyOffset = (getHeight() - (emptyTitle.getHeight() + emptyTip1.getHeight() + emptyTip2.getHeight() + emptyTip3.getHeight() + emptyTip4.getHeight() + emptyTip5.getHeight()) - 60) / 2;
                }
                // All five tips share one left x, taken from centring emptyTip4, so they line up
                // with that tip.
                int tipX = (getWidth() - emptyTip4.getWidth()) / 2;
                int emptyIconHeight = emptyIcon.getHeight();
                int emptyIconWidth = emptyIcon.getWidth();
                int y = this.emptyOffset;
                if (this.showEmptyIcon) {
                    canvas.drawTexture(emptyIcon, (getWidth() - emptyIconWidth) / 2, y, emptyIconWidth, emptyIconHeight);
                }
                int titleHeight = emptyTitle.getHeight();
                int emptyTitleWidth = emptyTitle.getWidth();
                if (this.showEmptyIcon) {
                    // The title sits 20 px below the icon when the icon is shown, otherwise at the
                    // block's top.
                    y += emptyIconHeight + 20;
                }
                canvas.drawTexture(emptyTitle, (getWidth() - emptyTitleWidth) / 2, y, emptyTitleWidth, titleHeight);
                int tip1Height = emptyTip1.getHeight();
                int tip1Width = emptyTip1.getWidth();
                int tip1Y = y + (titleHeight + 20);
                canvas.drawTexture(emptyTip1, tipX, tip1Y, tip1Width, tip1Height);
                int tip2Height = emptyTip2.getHeight();
                int tip2Width = emptyTip2.getWidth();
                int tip2Y = tip1Y + (tip1Height + 20);
                canvas.drawTexture(emptyTip2, tipX, tip2Y, tip2Width, tip2Height);
                int tip3Height = emptyTip3.getHeight();
                int tip3Width = emptyTip3.getWidth();
                // Tips 1 and 2 are separated by 20 px, while tips 2 to 5 are only 5 px apart.
                int tip3Y = tip2Y + (tip2Height + 5);
                canvas.drawTexture(emptyTip3, tipX, tip3Y, tip3Width, tip3Height);
                int tip4Height = emptyTip4.getHeight();
                int tip4Width = emptyTip4.getWidth();
                int tip4Y = tip3Y + (tip3Height + 5);
                canvas.drawTexture(emptyTip4, tipX, tip4Y, tip4Width, tip4Height);
                int tip5Height = emptyTip5.getHeight();
                int tip5Width = emptyTip5.getWidth();
                canvas.drawTexture(emptyTip5, tipX, tip4Y + (tip4Height + 5), tip5Width, tip5Height);
            } else {
                int iconHeight = emptyIcon.getHeight();
                int iconWidth = emptyIcon.getWidth();
                canvas.drawTexture(emptyIcon, (getWidth() - iconWidth) / 2, (getHeight() - iconHeight) / 2 - 20, iconWidth, iconHeight);
                int emptyTextHeight = emptyText.getHeight();
                int emptyTextWidth = emptyText.getWidth();
                canvas.drawTexture(emptyText, (getWidth() - emptyTextWidth) / 2, (getHeight() + iconHeight - emptyTextHeight) / 2 + 20 - 20, emptyTextWidth, emptyTextHeight);
            }
        } else {
            this.showEmpty = false;
        }
        // Reverses the content translate so the scrollbar is drawn in view coordinates.
        if (isHorizontal) {
            canvas.translate(this.scrollX, 0.0f, 0.0f);
        } else {
            canvas.translate(0.0f, this.scrollY, 0.0f);
        }
        if (more) {
            invalidate();
        }
        // Fires on the first frame that needs no further animation after one that did.
        if (this.wasActive && !more && this.refreshListener != null) {
            this.refreshListener.onAnimationEnd();
        }
        this.wasActive = more;
        long uptime = SystemClock.uptimeMillis();
        boolean scrollbarDrawn = false;
        // The scrollbar needs a positive top, a laid-out height and content taller than the view;
        // otherwise it is marked hidden.
        if (this.top > 0 && this.layout != null && this.layout.viewHeight > 0 && this.layout.contentHeight > this.layout.viewHeight) {
            if (isRecentlyReleased()) {
                // Maps the scroll position onto the thumb's track. With view 1000, thumb 100,
                // content 3000 and position 1000, thumbY is 1000 * 900 / 2000 = 450. Overscroll
                // past the limit is clamped to the track's bottom.
                int thumbY = this.layout.scrollPosition * (this.layout.viewHeight - this.scrollbarThumb.getHeight()) / (this.layout.contentHeight - this.layout.viewHeight);
                if (thumbY > this.layout.viewHeight - this.scrollbarThumb.getHeight()) {
                    thumbY = this.layout.viewHeight - this.scrollbarThumb.getHeight();
                }
                int thumbX = this.scrollbarMargin;
                int thumbWidth = this.scrollbarThumb.getWidth() + thumbX;
                int thumbLeft = getWidth() - thumbWidth;
                long timeDelta = uptime - this.touchUpTime;
                // Slide the scrollbar out during the last 300 ms before it hides.
                if (timeDelta > 1500L && timeDelta < 1800L) {
                    // At 1650 ms after release the fraction is 0.5, so only half the thumb width
                    // remains inside the right edge.
                    thumbLeft = getWidth() - (int) ((1.0f - (timeDelta - 1500L) / 300.0f) * thumbWidth);
                }
                this.scrollbarThumb.draw(canvas, thumbLeft, thumbY);
                this.scrollbarVisible = true;
                // Hit area spans from the thumb's resting left edge to scrollbarWidth past the
                // right edge, and vertically the thumb offset by top.
                this.scrollbarHitRect.left = getWidth() - thumbWidth;
                this.scrollbarHitRect.right = getWidth() + this.scrollbarWidth;
                this.scrollbarHitRect.top = this.top + thumbY;
                this.scrollbarHitRect.bottom = thumbY + this.scrollbarThumb.getHeight() + this.top;
                scrollbarDrawn = true;
            } else {
                this.scrollbarVisible = false;
            }
        } else {
            this.scrollbarVisible = false;
        }
        // Keeps frames coming while the thumb is shown, so it slides out and hides without further
        // touches.
        if (scrollbarDrawn) {
            invalidate();
        }
    }

    /**
     * Sizes the item to the layout's slot size before wrapping it with its start and end
     * positions, then records the entry in both slotList and itemMap.
     */
    public void addSlot(Position startRect, Position endRect, DisplayItem item) {
        item.setBox(this.layout.getSlotWidth(), this.layout.getSlotHeight());
        ItemEntry entry = new ItemEntry(item, startRect, endRect);
        this.slotList.add(entry);
        this.itemMap.put(item, entry);
    }

    /**
     * Each call starts a new transition from progress 0; the view is invalidated only when there
     * are slots to animate.
     */
    public void setTransform(PositionProvider transform) {
        this.positionTransform = transform;
        this.transitionAnim = new TransitionAnimation();
        this.transitionAnim.start();
        if (this.itemMap.size() != 0) {
            invalidate();
        }
    }

    public void setSlotListener(SlotLayoutListener listener) {
        this.layout.setListener(listener);
    }

    public void setShowHeader(boolean b) {
        this.showHeader = b;
        // Starts the animated position at the header's open position, one slot height above the
        // top.
        this.animScrollPos = -slotSize;
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        if (changeSize || !this.firstLayout) {
            this.top = top;
            // The visible middle is read before setSize, because resizing can change the visible
            // range; after resizing the view scrolls back so that slot stays visible.
            int current = (this.layout.getVisibleStart() + this.layout.getVisibleEnd()) / 2;
            this.layout.setSize(right - left, bottom - top);
            if (!this.firstLayout) {
                scrollToSlotVisible(current);
            }
            onScrolled(right - left, bottom - top);
            if (this.scrollMode == 0) {
                // The edge effect needs the new size only when it is in use.
                this.flingScroller.setSize(right - left, bottom - top);
            }
            this.firstLayout = false;
        }
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // A scrollbar drag starts only on a down inside the last drawn thumb rectangle. Later events go to handleTouch until its ACTION_UP clears
        // draggingScrollbar.
        if (this.scrollbarVisible && event.getAction() == MotionEvent.ACTION_DOWN && hitTestScrollbar(event)) {
            this.draggingScrollbar = true;
            handleTouch(event);
        } else if (this.draggingScrollbar) {
            handleTouch(event);
        } else {
            // Outside a scrollbar drag, every event also notifies refreshListener and goes to the
            // gesture detector before being handled here.
            this.draggingScrollbar = false;
            if (this.refreshListener != null) {
                this.refreshListener.onUserInteraction();
            }
            this.gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down stops any running scroll and records whether one was interrupted;
                    // zeroing touchUpTime keeps the scrollbar visible while the finger is down.
                    this.touchStarted = !this.scrollController.isFinished();
                    this.scrollController.forceFinished();
                    this.touchDownTime = SystemClock.uptimeMillis();
                    this.touchUpTime = 0;
                    LogUtils.debug("SlotView", "ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    this.flingScroller.onRelease();
                    // Release after a pull that passed two slot heights, or while still above the
                    // top. If the scroller is at or beyond two slot heights, it settles at -slotSize
                    // so the header band stays open, switches pullState to 2 and fires onRefresh.
                    // Otherwise it springs back to 0.
                    if (this.animScrollPos < slotSize * -2 || this.scrollController.getPosition() < 0) {
                        if (this.flingAnim != null) {
                            this.flingAnim.forceStop();
                        }
                        // Example with slotSize 90: a release at -200 (at or beyond -180) animates
                        // to -90, sets pullState 2 and calls onRefresh; a release at -100 animates
                        // back to 0.
                        if (this.scrollController.getPosition() <= slotSize * -2) {
                            this.flingAnim = new FloatAnimation(this.scrollController.getPosition(), -slotSize, 400);
                            this.pullState = 2;
                            if (this.overScrollListener != null) {
                                this.overScrollListener.onRefresh();
                            }
                        } else {
                            this.flingAnim = new FloatAnimation(this.scrollController.getPosition(), 0.0f, 400);
                        }
                        this.flingAnim.setInterpolator(this.overshootInterpolator);
                        this.flingAnim.start();
                    }
                    // Starts the scrollbar's 1800 ms visibility window.
                    this.touchUpTime = SystemClock.uptimeMillis();
                    LogUtils.debug("SlotView", "ACTION_UP");
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.lastTouchY = event.getY();
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, including those handled only by the scrollbar path.
        return true;
    }

    public int getScrollStart() {
        return this.layout.getVisibleStart();
    }

    /**
     * Out-of-range indices are ignored. The position is the slot's centre minus half the view
     * size: a slot spanning 400 to 600 in a 1000 px view gives 0. scrollTo then clamps the result.
     */
    public void scrollToCenter(int target) {
        if (target >= 0 && target < this.layout.slotCount) {
            Rect rect = this.layout.getSlotRect(target);
            int pos = 0;
            if (this.layout.isHorizontal()) {
                pos = (rect.left + rect.right) - getWidth();
            } else {
                pos = (rect.top + rect.bottom) - getHeight();
            }
            scrollTo(pos / 2);
        }
    }

    /**
     * Compares raw screen coordinates against the rectangle stored by the last frame.
     */
    public boolean hitTestScrollbar(MotionEvent event) {
        int evx = Math.round(event.getRawX());
        int evy = Math.round(event.getRawY());
        return this.scrollbarHitRect.contains(evx, evy);
    }

    public int getScrollEnd() {
        return this.layout.getVisibleEnd();
    }

    /**
     * Scrolls as little as possible: a slot above the view aligns to the top, one below aligns to
     * the bottom. In a 1000 px view at 0, a slot at 1100 to 1300 gives 300. A slot larger than the
     * view leaves the position unchanged.
     */
    public void scrollToSlotVisible(int slotIndex) {
        boolean isHorizontal = this.layout.isHorizontal();
        Rect rect = this.layout.getSlotRect(slotIndex);
        int position;
        if (isHorizontal) {
            position = this.scrollX;
        } else {
            position = this.scrollY;
        }
        int size;
        if (isHorizontal) {
            size = getWidth();
        } else {
            size = getHeight();
        }
        int end = position + size;
        int slotStart;
        if (isHorizontal) {
            slotStart = rect.left;
        } else {
            slotStart = rect.top;
        }
        int slotEnd;
        if (isHorizontal) {
            slotEnd = rect.right;
        } else {
            slotEnd = rect.bottom;
        }
        if (size >= slotEnd - slotStart) {
            if (slotStart < position) {
                position = slotStart;
            } else if (slotEnd > end) {
                position = slotEnd - size;
            }
        }
        scrollTo(position);
    }

    /**
     * Scrollbar drag: a down stops scrolling and records the start y, moves scroll the content,
     * and an up ends the drag and starts the scrollbar's hide timer.
     */
    public void handleTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float currentY = event.getY();
        float deltaY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownTime = SystemClock.uptimeMillis();
                this.touchUpTime = 0;
                this.touchStarted = !this.scrollController.isFinished();
                this.scrollController.forceFinished();
                this.lastTouchY = currentY;
                return;
            case MotionEvent.ACTION_UP:
                this.touchUpTime = SystemClock.uptimeMillis();
                this.draggingScrollbar = false;
                this.flingScroller.onRelease();
                invalidate();
                return;
            case MotionEvent.ACTION_MOVE:
                deltaY = this.lastTouchY - currentY;
                // Moves under one pixel are skipped without updating lastTouchY, so small moves
                // add up until they reach one pixel.
                if (Math.abs(deltaY) >= 1.0f) {
                    // Map the scrollbar drag distance onto the content scroll distance.
                    deltaY = -(deltaY * (this.layout.contentHeight - this.layout.viewHeight) / (this.layout.viewHeight - this.layout.slotGap / 2 - this.layout.paddingTop));
                    // The scroller limits the move to between 0 and the scroll limit and returns
                    // the amount applied, which is what the edge effect is given.
                    int delta = this.scrollController.startScroll(Math.round(deltaY), 0, this.layout.getScrollLimit());
                    if (this.scrollMode == 0 && delta != 0) {
                        this.flingScroller.onScroll(delta);
                    }
                    invalidate();
                    this.lastTouchY = currentY;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public int getScrollX() {
        return this.scrollX;
    }

    /**
     * Clamps to between 0 and the limit, so this can never place the view in the pull band; with a
     * limit of 1000, 1200 becomes 1000. The scroller and the view are then set to the same value.
     */
    public void scrollTo(int scrollPosition) {
        scrollPosition = MathUtils.clamp(scrollPosition, 0, this.layout.getScrollLimit());
        this.scrollController.setPosition(scrollPosition);
        setScrollPosition(scrollPosition, false);
    }

    public int getScrollY() {
        return this.scrollY;
    }

    protected void notifyScrollChanged(int newScrollPosition) {
        // Reports the new position together with the current limit, so the listener can derive a
        // fraction.
        this.scrollCallback.onScrollPositionChanged(newScrollPosition, this.layout.getScrollLimit());
    }

    public Rect getSlotRect(int slotId) {
        return this.layout.getSlotRect(slotId);
    }

    public void stopScroll() {
        if (this.scrollController != null) {
            this.scrollController.forceFinished();
        }
    }

    /**
     * Updates the layout's slot count and returns the layout's result, centres on a pending focus
     * slot if one is set, then forces a scroll notification so the layout and listener see the new
     * count.
     */
    public boolean selectSlot(int slotCount) {
        boolean ret = this.layout.setSlotCount(slotCount);
        if (this.pendingFocusSlot != -1) {
            scrollToCenter(this.pendingFocusSlot);
            this.pendingFocusSlot = -1;
        }
        setScrollPosition(this.layout.isHorizontal() ? this.scrollX : this.scrollY, true);
        return ret;
    }
}

package shivam.developer.featuredrecyclerview;

public final class R {
    public R() {
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362062;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131362063;
        public static final int item_touch_helper_swipe_escape_velocity = 2131362064;
        public static final int defaultItemHeight = 2131361955;
        public static final int featuredItemHeight = 2131362017;

        public dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131755029;
        public static final int center = 2131755055;
        public static final int end = 2131755056;
        public static final int start = 2131755057;

        public id() {
        }
    }

    public static final class attr {
        public static final int layoutManager = 2130772524;
        public static final int spanCount = 2130772525;
        public static final int reverseLayout = 2130772526;
        public static final int stackFromEnd = 2130772527;
        public static final int defaultItemHeight = 2130772295;
        public static final int featuredItemHeight = 2130772296;
        public static final int snapGravity = 2130772297;

        public attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131298786;

        public string() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772524, 2130772525, 2130772526, 2130772527};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] FeaturedRecyclerView = new int[]{2130772295, 2130772296, 2130772297};
        public static final int FeaturedRecyclerView_defaultItemHeight = 0;
        public static final int FeaturedRecyclerView_featuredItemHeight = 1;
        public static final int FeaturedRecyclerView_snapGravity = 2;

        public styleable() {
        }
    }
}

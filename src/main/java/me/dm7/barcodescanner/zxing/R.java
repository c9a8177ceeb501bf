package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class color {
        public static final int viewfinder_border = 2131099849;
        public static final int viewfinder_laser = 2131099850;
        public static final int viewfinder_mask = 2131099851;
    }

    public static final class id {
        public static final int camera_preview = 2131296353;
        public static final int view_finder_view = 2131296816;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361808;
        public static final int viewfinder_border_width = 2131361809;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131492968;
    }
}

package kankan.wheel;

public final class R {
    public static final class drawable {
        public static final int ic_dialog_time = 2130837680;
        public static final int wheel_bg = 2130837843;
        public static final int wheel_val = 2130837844;
    }

    public static final class id {
        public static final int datePicker = 2131492909;
        public static final int day = 2131492906;
        public static final int hour = 2131493099;
        public static final int minute = 2131493100;
        public static final int month = 2131492907;
        public static final int timePicker = 2131493101;
        public static final int year = 2131492908;
    }

    public static final class layout {
        public static final int date_picker = 2130903046;
        public static final int date_picker_dialog = 2130903047;
        public static final int date_picker_dialog1 = 2130903048;
        public static final int time_picker = 2130903137;
        public static final int time_picker_dialog = 2130903138;
    }

    public static final class style {
        public static final int FullScreenDialog = 2131230721;
        public static final int TransparentDialog = 2131230720;
    }
}

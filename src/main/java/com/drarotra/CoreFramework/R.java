package com.drarotra.CoreFramework;

public final class R
{
    private R()
    {
    }

    public static final class dimen
    {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen()
        {
        }
    }

    public static final class id
    {
        public static int button_no_thanks = 2131361939;
        public static int button_try_again = 2131361940;
        public static int text_permission_rationale_message = 2131362436;

        private id()
        {
        }
    }

    public static final class layout
    {
        public static int activity_dialog_permission_rationale = 2131558428;

        private layout()
        {
        }
    }

    public static final class string
    {
        public static int activity_dialog_permission_rationale_message_access_coarse_location = 2131820589;
        public static int activity_dialog_permission_rationale_negative_button = 2131820590;
        public static int activity_dialog_permission_rationale_positive_button = 2131820591;
        public static int activity_dialog_permission_rationale_title = 2131820592;

        private string()
        {
        }
    }
}

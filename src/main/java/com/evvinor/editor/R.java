package com.evvinor.editor;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int ic_launcher_background = 0x7f05005f;

    public static final int purple_200 = 0x7f0500bf;

    public static final int purple_500 = 0x7f0500c0;

    public static final int purple_700 = 0x7f0500c1;

    public static final int teal_200 = 0x7f0500cf;

    public static final int teal_700 = 0x7f0500d0;

    public static final int white = 0x7f0500d5;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_foreground = 0x7f070067;
  }

  public static final class id {
    private id() {}

    public static final int action_clear = 0x7f080037;

    public static final int action_open = 0x7f080041;

    public static final int action_replace = 0x7f080042;

    public static final int action_save = 0x7f080043;

    public static final int action_size = 0x7f080044;

    public static final int button = 0x7f08005d;

    public static final int button2 = 0x7f08005e;

    public static final int button3 = 0x7f08005f;

    public static final int editText = 0x7f08009e;

    public static final int seekbar = 0x7f08014f;

    public static final int textView = 0x7f08018c;

    public static final int textView2 = 0x7f08018d;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;
  }

  public static final class menu {
    private menu() {}

    public static final int main_menu = 0x7f0c0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_foreground = 0x7f0d0001;

    public static final int ic_launcher_round = 0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f001b;

    public static final int apply = 0x7f0f001d;

    public static final int are_you_sure = 0x7f0f001e;

    public static final int file = 0x7f0f002a;

    public static final int open = 0x7f0f0065;

    public static final int overwrite = 0x7f0f0066;

    public static final int overwrite_error = 0x7f0f0067;

    public static final int return1 = 0x7f0f006d;

    public static final int save_as = 0x7f0f006e;

    public static final int text_clear = 0x7f0f0071;

    public static final int text_size = 0x7f0f0072;

    public static final int write_contents_here = 0x7f0f0073;
  }

  public static final class style {
    private style() {}

    public static final int Theme_Editor = 0x7f1001a1;
  }
}

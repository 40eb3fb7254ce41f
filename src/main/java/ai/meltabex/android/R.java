package ai.meltabex.android;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int logo_inner_color=0x7f0600c7;
  }

  public static final class drawable {
    private drawable() {}

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backicon=0x7f080191;
    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask=0x7f080192;
    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon=0x7f080193;
    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon=0x7f080194;
    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon=0x7f080195;
    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_colorcircle=0x7f080196;
    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_hsv_triangle_mask=0x7f080197;
    public static int notification=0x7f080198;
    public static int rn_edit_text_material=0x7f0801ab;
    public static int screen=0x7f0801b6;
    public static int src_assets_image_brinks=0x7f0801b7;
    public static int src_assets_image_common_apple=0x7f0801b8;
    public static int src_assets_image_common_error=0x7f0801b9;
    public static int src_assets_image_common_google=0x7f0801ba;
    public static int src_assets_image_common_sessionclock=0x7f0801bb;
    public static int src_assets_image_fdhomeinugget1=0x7f0801bc;
    public static int src_assets_image_fdhomenugget2=0x7f0801bd;
    public static int src_assets_image_fdhomenugget3=0x7f0801be;
    public static int src_assets_image_fdhomenugget4=0x7f0801bf;
    public static int src_assets_image_ganeshcoin=0x7f0801c0;
    public static int src_assets_image_image021=0x7f0801c1;
    public static int src_assets_image_invested1=0x7f0801c2;
    public static int src_assets_image_invested2=0x7f0801c3;
    public static int src_assets_image_invested3=0x7f0801c4;
    public static int src_assets_image_invested4=0x7f0801c5;
    public static int src_assets_image_login_applocked=0x7f0801c6;
    public static int src_assets_image_login_email=0x7f0801c7;
    public static int src_assets_image_login_enterotp=0x7f0801c8;
    public static int src_assets_image_login_fingerprint=0x7f0801c9;
    public static int src_assets_image_login_hiddenemailimage=0x7f0801ca;
    public static int src_assets_image_login_introimageone=0x7f0801cb;
    public static int src_assets_image_login_introimagethree=0x7f0801cc;
    public static int src_assets_image_login_introimagetwo=0x7f0801cd;
    public static int src_assets_image_login_mobile=0x7f0801ce;
    public static int src_assets_image_login_otpverified=0x7f0801cf;
    public static int src_assets_image_login_pin=0x7f0801d0;
    public static int src_assets_image_login_sendemail=0x7f0801d1;
    public static int src_assets_image_login_welcome=0x7f0801d2;
    public static int src_assets_image_safegold=0x7f0801d3;
    public static int src_assets_image_vistra075x=0x7f0801d4;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f0b0045;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen=0x7f0d0042;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0f0000;
    public static int ic_launcher_background=0x7f0f0001;
    public static int ic_launcher_foreground=0x7f0f0002;
    public static int ic_launcher_round=0x7f0f0003;
  }

  public static final class raw {
    private raw() {}

    public static int wizmo_button_loader_d3=0x7f110005;
    public static int wizmo_loader=0x7f110006;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f120020;
    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f12004d;
    public static int default_web_client_id=0x7f120067;
    public static int firebase_database_url=0x7f1200c4;
    public static int gcm_defaultSenderId=0x7f1200c5;
    public static int google_api_key=0x7f1200c9;
    public static int google_app_id=0x7f1200ca;
    public static int google_crash_reporting_api_key=0x7f1200cb;
    public static int google_storage_bucket=0x7f1200cc;
    public static int project_id=0x7f120151;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f13000d;
  }
}

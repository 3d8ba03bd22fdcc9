package nl.ralrivan.free.drinkwater;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int MMM=0x7f060000;
        public static final int listGlasses=0x7f060002;
        public static final int listGlassesValues=0x7f060003;
        public static final int listMaxNotifications=0x7f060001;
        public static final int listMaxNotificationsValues=0x7f060004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int overlay=0x7f070001;
        public static final int transparent=0x7f070000;
    }
    public static final class drawable {
        public static final int bargraph=0x7f020000;
        public static final int glass1=0x7f020001;
        public static final int glass2=0x7f020002;
        public static final int glass3=0x7f020003;
        public static final int glass4=0x7f020004;
        public static final int glass5=0x7f020005;
        public static final int glass6=0x7f020006;
        public static final int glass7=0x7f020007;
        public static final int glass8=0x7f020008;
        public static final int glass9=0x7f020009;
        public static final int glass_add1=0x7f02000a;
        public static final int glass_sub1=0x7f02000b;
        public static final int graphdialog=0x7f02000c;
        public static final int graphicon=0x7f02000d;
        public static final int ic_dialog_info=0x7f02000e;
        public static final int ic_dialog_menu_generic=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int launchericon=0x7f020011;
        public static final int notification=0x7f020012;
        public static final int notification48x48=0x7f020013;
        public static final int notification48x48bg=0x7f020014;
        public static final int notificationwhite48x48=0x7f020015;
        public static final int numberselect=0x7f020016;
        public static final int numberselect2=0x7f020017;
        public static final int numberselectbak=0x7f020018;
        public static final int preferencescolor=0x7f020019;
        public static final int settingsicon=0x7f02001a;
    }
    public static final class id {
        public static final int BtnCancel=0x7f0a0013;
        public static final int BtnDelete=0x7f0a0011;
        public static final int BtnFeedback=0x7f0a0024;
        public static final int BtnFeedbackSubmit=0x7f0a0019;
        public static final int BtnOk=0x7f0a0012;
        public static final int BuyOffer=0x7f0a001c;
        public static final int CheckBox01=0x7f0a0027;
        public static final int CheckBox02=0x7f0a002a;
        public static final int DrinkEntriesList=0x7f0a0005;
        public static final int DrinkEntry=0x7f0a0006;
        public static final int EditEmail=0x7f0a0016;
        public static final int EditFeedback=0x7f0a0018;
        public static final int ImageView01=0x7f0a0023;
        public static final int ImgButton1=0x7f0a0001;
        public static final int ImgButton2=0x7f0a0002;
        public static final int ImgButton3=0x7f0a0003;
        public static final int ImgButton4=0x7f0a0004;
        public static final int LinearLayout02=0x7f0a0009;
        public static final int LinearLayout03=0x7f0a000d;
        public static final int LinearLayout04=0x7f0a0010;
        public static final int PopupLayout=0x7f0a0000;
        public static final int RelativeLayout01=0x7f0a0008;
        public static final int ScrollView01=0x7f0a0014;
        public static final int TextView01=0x7f0a0026;
        public static final int TextView02=0x7f0a0017;
        public static final int TextView03=0x7f0a0028;
        public static final int TextView04=0x7f0a0029;
        public static final int TextView05=0x7f0a002b;
        public static final int TextView06=0x7f0a002c;
        public static final int TextView07=0x7f0a002d;
        public static final int TextView08=0x7f0a002e;
        public static final int TextView09=0x7f0a002f;
        public static final int TextView10=0x7f0a0030;
        public static final int WidgetIcon=0x7f0a0031;
        public static final int chk_use_notifications=0x7f0a001f;
        public static final int drinkGraphCanvas=0x7f0a0007;
        public static final int feedbackemail=0x7f0a0015;
        public static final int htmlScroll=0x7f0a001b;
        public static final int html_view=0x7f0a001a;
        public static final int list=0x7f0a0022;
        public static final int selectControlHeader=0x7f0a0025;
        public static final int spinner1=0x7f0a000a;
        public static final int spinner2=0x7f0a000b;
        public static final int spinner3=0x7f0a000c;
        public static final int spinner4=0x7f0a000e;
        public static final int spinner5=0x7f0a000f;
        public static final int targetLayout=0x7f0a0021;
        public static final int txt_target_consumption=0x7f0a0020;
        public static final int use_notifications=0x7f0a001e;
        public static final int webviewMsg=0x7f0a001d;
    }
    public static final class layout {
        public static final int dashboard=0x7f030000;
        public static final int drinkentrieslist=0x7f030001;
        public static final int drinkentryrow=0x7f030002;
        public static final int drinkgraph=0x7f030003;
        public static final int editdrinkentry=0x7f030004;
        public static final int feedback=0x7f030005;
        public static final int htmlview=0x7f030006;
        public static final int my_settings=0x7f030007;
        public static final int selectnumber=0x7f030008;
        public static final int selectnumberrow=0x7f030009;
        public static final int settingsv2=0x7f03000a;
        public static final int widget=0x7f03000b;
    }
    public static final class raw {
        public static final int openmessage=0x7f050000;
        public static final int releasenotes=0x7f050001;
    }
    public static final class string {
        public static final int Add=0x7f080011;
        public static final int Cancel=0x7f08000e;
        public static final int Delete=0x7f080012;
        public static final int DeleteAll=0x7f080013;
        public static final int EditDrinkMoment=0x7f080010;
        public static final int Ok=0x7f08000f;
        public static final int SupportSettings=0x7f08001e;
        public static final int app_name=0x7f080029;
        public static final int consumption=0x7f080024;
        public static final int day=0x7f080007;
        public static final int drinktarget=0x7f080000;
        public static final int feedbackSubtitle=0x7f08001d;
        public static final int feedbackbutton=0x7f080033;
        public static final int feedbackemail=0x7f080030;
        public static final int feedbacksubmit=0x7f080032;
        public static final int feedbacktext=0x7f080031;
        public static final int feedbackthankyou=0x7f080034;
        public static final int feedbacktitle=0x7f08002f;
        public static final int glass=0x7f08001f;
        public static final int glasses=0x7f08002b;
        public static final int hour=0x7f08000a;
        public static final int manageEntries=0x7f08000c;
        public static final int manageEntriesPrefKey=0x7f080005;
        public static final int manageEntriesSubtitle=0x7f08000d;
        public static final int maxNotifications=0x7f080018;
        public static final int maxNotificationsKey=0x7f080004;
        public static final int minute=0x7f08000b;
        public static final int month=0x7f080008;
        public static final int noMaxNotifications=0x7f080021;
        public static final int nofeedback=0x7f080035;
        public static final int notification=0x7f080015;
        public static final int notificationSettings=0x7f080016;
        public static final int notificationSoundKey=0x7f080002;
        public static final int notifications=0x7f080017;
        public static final int notificationsound=0x7f080014;
        public static final int notificationsoundsummary=0x7f080019;
        public static final int notifybehindschedule=0x7f08002e;
        public static final int onFacebook=0x7f080023;
        public static final int perday=0x7f080026;
        public static final int productpage=0x7f080022;
        public static final int releasenotes=0x7f080027;
        public static final int releasenotessummary=0x7f080028;
        public static final int remindersOff=0x7f08001b;
        public static final int remindersOn=0x7f08001c;
        public static final int reminderscreen=0x7f080006;
        public static final int settings=0x7f08002d;
        public static final int softwareversion=0x7f080025;
        public static final int target_consumption=0x7f08002a;
        public static final int use_notifications=0x7f08001a;
        public static final int usealerts=0x7f080001;
        public static final int vibrate=0x7f080020;
        public static final int vibrateKey=0x7f080003;
        public static final int waterconsumption=0x7f08002c;
        public static final int year=0x7f080009;
    }
    public static final class style {
        public static final int Theme_DialogNoTitle=0x7f090002;
        public static final int Theme_Popup=0x7f090003;
        public static final int Theme_Popup2=0x7f090001;
        public static final int Theme_Transparent=0x7f090000;
        public static final int defaultlist=0x7f090006;
        public static final int settingsitem=0x7f090004;
        public static final int settingssubtitle=0x7f090005;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int widget=0x7f040001;
    }
}

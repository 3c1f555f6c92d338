/*
 * Gathers the program's shared numeric codes, setting-key strings and layout measurements as
 * static fields with no behaviour of their own, so that every caller compares or stores the same
 * values. Codes are plain ints grouped only by name and position. The same number recurs across
 * groups: 1 is English, the English-to-traditional-Chinese direction, the iPhone device and more.
 * A value therefore means something only alongside the group it came from. Every field is final
 * except the two banner heights.
 */
package com.selvilia.oteklibrary2;

public class GlobalConstants {

    /**
     * Result codes: zero is the only success value, and CM_FAIL sits apart at 128.
     */
    public static final int SUCCEED = 0;
    public static final int CM_FAIL = 128;

    public static final int ENGLISH_LANGUAGE = 1;
    public static final int T_CHINESE_LANGUAGE = 2;
    public static final int S_CHINESE_LANGUAGE = 3;
    public static final int JAPANESE_LANGUAGE = 4;
    public static final int KOREAN_LANGUAGE = 5;
    /**
     * This is far above the 1–5 range of the language codes, so it never equals any of them.
     */
    public static final int CHINESE_PINYIN = 999;

    /**
     * Direction codes run from 1 to 12 with no gaps or repeats, and each names a source and a
     * target. They are numbered separately from the language codes above, so
     * ENGLISH_TO_T_CHINESE_TRANS and ENGLISH_LANGUAGE are both 1.
     */
    public static final int ENGLISH_TO_T_CHINESE_TRANS = 1;
    public static final int ENGLISH_TO_S_CHINESE_TRANS = 2;
    public static final int T_CHINESE_TO_ENGLISH_TRANS = 3;
    public static final int S_CHINESE_TO_ENGLISH_TRANS = 4;
    public static final int JAPANESE_TO_T_CHINESE_TRANS = 5;
    public static final int JAPANESE_TO_S_CHINESE_TRANS = 6;
    public static final int T_CHINESE_TO_JAPANESE_TRANS = 7;
    public static final int S_CHINESE_TO_JAPANESE_TRANS = 8;
    public static final int T_CHINESE_TO_S_CHINESE_TRANS = 9;
    public static final int S_CHINESE_TO_T_CHINESE_TRANS = 10;
    public static final int JAPANESE_TO_ENGLISH_TRANS = 11;
    public static final int ENGLISH_TO_JAPANESE_TRANS = 12;

    /**
     * This holds the same string as getKLastNewMessagePostDateKey further down, so either constant
     * names one and the same entry.
     */
    public static final String KLastNewMessagePostDateKey = "LastNewMessagePostDate";

    /**
     * These are screen-size codes 1–4. k55inchScreenWidth is a measurement, not a member of that
     * code set, despite the shared prefix.
     */
    public static final int k35InchScreen = 1;
    public static final int k40InchScreen = 2;
    public static final int k47InchScreen = 3;
    public static final int k55InchScreen = 4;
    public static final int k55inchScreenWidth = 400;

    public static final int kiPhoneSizeViewHeight = 480;

    public static final int kFullVersionByInAppPurchase = 1;
    public static final int kAppliedVersion_LiteOnly = 2;
    public static final int kExtensionsByInAppPurchase = 3;

    /**
     * These keys are compared as text, so changing a string here stops lookups from matching
     * entries written under the old text.
     */
    public static final String kNotFirstEnterKey = "NotFirstEnter";
    public static final String kGetAppInfoWebServiceURL = "http://www.appinfo.example/AppInfoWebService/AppInfoService.asmx";
    public static final String kVerifyWebServiceURL = "http://www.appinfo.example/iOSInAppPurchaseService/Service.asmx";
    public static final String kAppActiveCountKey = "AppActiveCount";
    public static final String kAlreadyGiveRatingKey = "AlreadyGiveRating";
    public static final String kCachesDirectoryName = "Caches";
    public static final String kLastHelpPageIndex = "LastHelpPageIndex";
    public static final String kLastHelpPageOffset = "LastHelpPageOffset";
    public static final String kLastiPadHelpPageOffset = "LastiPadHelpPageOffset";
    public static final String kLastCheckNewMessageKey = "LastCheckNewMessage";
    public static final String kAppInstalledTimeKey = "AppInstalledTime";
    public static final String kLastCheckOurAppDateKey = "LastCheckOurAppDate";
    /**
     * The key text is shorter than the constant name, so search for the constant rather than the
     * spelled-out words when tracing its uses.
     */
    public static final String kLastShowInterstitialAdTimeKey = "LastSIATime";

    public static final String kChineseTypeKey = "ChineseType";
    public static final String kAppSkinSuffixKey = "AppSkinSuffix";
    public static final String kBackgroundPlayKey = "BackgroundPlay";
    public static final String kAutoPlayNextKey = "AutoPlayNext";
    public static final String kAutoRecyclePlayKey = "AutoRecyclePlay";
    public static final String kWordSentReadingTimesKey = "WordSentReadingTimes";
    public static final String kUnitReadingTimesKey = "UnitReadingTimes";
    public static final String kDisplayModeKey = "DisplayMode";
    public static final String kSingleWordSentReadingTimesKey = "SingleWordSentReadingTimes";
    public static final String kReadAllTimeDelayKey = "ReadAllTimeDelay";
    public static final String kOriginalDispLang = "OriginalDispLang";
    public static final String kLastTabIndexKey = "LastTabIndex";
    public static final String kFontSizeKey = "FontSize";
    public static final String kDeviceIdKey = "DeviceId";

    public static final String kProductID = "ProductID";
    public static final String kReceiptKey = "Receipt";
    public static final String kTransactionID = "TransactionID";
    public static final String kTransactionDate = "TransactionDate";
    public static final String kReceiptsToVerify = "ReceiptsToVerify";

    /**
     * These are two separate code pairs that both use 1 and 2: one for sort order, one for
     * bookmark kind.
     */
    public static final int kOrderBySavingTime = 1;
    public static final int kOrderByWord = 2;
    public static final int kNormalBookmarkType = 1;
    public static final int kIdiomBookmarkType = 2;

    /**
     * These are format templates, not finished keys. Each %d takes a language code through
     * String.format, so String.format(kTransProDictKey, 2) gives "TransLang2DictIndex1" and each
     * language gets its own key.
     */
    public static final String kTransProDictKey = "TransLang%dDictIndex1"; //dictionary index key
    public static final String kLastLookupProDictKey = "LookupLang%dLastDictIndex"; //dictionary index key
    public static final String kDesignatedLookupProDictKey = "LookupLang%dDesignatedDictIndex"; //dictionary index key
    public static final String kUserDataDirectoryName = "UserData";
    public static final String kUserDataBackupDirectoryName = "UserDataBackup";
    public static final String kUserDataImportDirectoryName = "UserDataImport";
    public static final String kImportUserDataAction = "ImportUserData";

    public static final int kSourceAndTranslationLangDisplayMode = 1;
    public static final int kSourceLangDisplayMode = 2;

    public static final int kMasterViewHeight = 748;
    public static final int kMasterViewWidth = 320;
    public static final double kPageControlWidth = 160;

    /**
     * This equals kAppliedVersion_LiteOnly (2), so a stored 2 cannot tell these two constants
     * apart.
     */
    public static final int getkFullVersionByNewApp = 2;

    public static final String getKLastNewMessagePostDateKey = "LastNewMessagePostDate";

    public static final int kWebServiceTimeout = 30000;
    /**
     * The two audio delays are both 500, and they stay equal only until one of them is changed on
     * its own.
     */
    public static final double kDefaultTTSPlaySpeed = 0.10;
    public static final long kTimeDurationBetweenLoop = 1300;
    public static final long kTimeDelayToPlayAudio = 500;
    public static final long kTimeDelayToPlayAudio_NormalRate = 500;

    public static final String kPlaySoundSpeed = "PlaySoundSpeed";
    /**
     * The speed choices are indices 0–4 stored under kPlaySoundSpeed. The number in each name is
     * only a label and never the stored value; kPlaySpeed_100, for example, is 1.
     */
    public static final int kPlaySpeed_120 = 0;
    public static final int kPlaySpeed_100 = 1;
    public static final int kPlaySpeed_85 = 2;
    public static final int kPlaySpeed_70 = 3;
    public static final int kPlaySpeed_50 = 4;

    public static final int kiPhoneDevice = 1;
    public static final int kiPadDevice = 2;

    /**
     * Unlike everything else here these are not final, so any code can reassign them at runtime
     * and every later reader sees the new value.
     */
    public static int kAdBannerHeight_50 = 50;
    public static int kAdBannerHeight_90 = 90;

    public static final double kNavigationBarHeight = 44;
    public static final double kTabBarHeight = 49;
    public static final double kTabBarHeight_iPad = 56;
    public static final double kStatusBarHeight = 20;

    /**
     * These are two separate sets starting at 1: the kind of audio handled (1–3), and whether the
     * current sentence or all sentences are read (1–2). kPlayOriginalAudioType and
     * kReadCurSentenceAudioType are therefore equal.
     */
    public static final int kPlayOriginalAudioType = 1;
    public static final int kPlayRecordedAudioType = 2;
    public static final int kRecordingAudioType = 3;
    public static final int kReadCurSentenceAudioType = 1;
    public static final int kReadAllSentenceAudioType = 2;

    /**
     * These pairs are zero-based, unlike most groups here, which start at 1.
     */
    public static final int kKK_PhonetType = 0;
    public static final int kDJ_PhonetType = 1;

    public static final int kTraditionalChineseType = 0;
    public static final int kSimplifiedChineseType = 1;

    public static final int kMinimumVolumeLevelForNotAdjust = 5;
    public static final double kMinimumAdjustablePitch = 0.75;
    public static final double kMaxAdjustableDuractionFactorForDiracPlayer = 1.6;

    public static final double kCellLeftOffset = 8;
    public static final double kCellTopOffset = 12;
    public static final int kTableCellLabelFont = 16;

    /**
     * The status codes 1–7 are declared out of order. Each value is used once, so declaration
     * order carries no meaning.
     */
    public static final int kPlayOriginalStatus = 6;
    public static final int kPlayRecordedStatus = 7;
    public static final int kRecordStatus = 3;
    public static final int kAutoPlayRecordedStatus = 4;
    public static final int kAutoPlayOriginalStatus = 5;
    public static final int kPlayDemoOriginalStatus = 2;
    public static final int kStartOfShadowingSentence = 1;

    /**
     * The request codes are distinct so that a single result handler can tell which permission
     * request it is answering.
     */
    public static final int REQUEST_CODE_ASK_WRITE_STORAGE_PERMISSIONS = 111;
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS = 222;
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS_2 = 333;
    public static final int REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS = 444;

    public static final int kOTEK_SERVER_TYPE = 1;
    public static final int kAPPLE_SERVER_TYPE = 2;

    public static final int NORMAL_TRANS_MODE = 1;
    public static final int PHONETIC_TRANS_MODE = 2;
    public static final int ADDRESS_TRANS_MODE = 3;

    /**
     * No help function is given the value 4.
     */
    public static final int kHelp_About_Function = 1;
    public static final int kHelp_HowToUse_Function = 2;
    public static final int kHelp_OurApps_Function = 3;
    public static final int kHelp_RateUs_Function = 5;
    public static final int kHelp_Purchase_Function = 6;
    public static final int kHelp_RestorePurchase_Function = 7;

    public static final int kSameDictDirection = 1;
    public static final int kReverseDictDirection = 2;
    public static final int kPreviousWordDirection = 1;
    public static final int kNextWordDirection = 2;

    /**
     * kKnowWords is 2 and kDontKnowWords is 3, even though they are declared in the other order.
     */
    public static final int kAllWords = 1;
    public static final int kDontKnowWords = 3;
    public static final int kKnowWords = 2;

    public static final int BASIC_DICT_TYPE = 1;
    public static final int PROF_DICT_TYPE = 2;
}

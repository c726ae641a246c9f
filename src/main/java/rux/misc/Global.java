/*
 * Holds process-wide app state and shared constants as static members of one class, so each value
 * lasts as long as the class stays loaded. Most members are string keys for parsed data, bundles
 * and preferences, analytics event and screen names, and Symbol values built once during class
 * initialization. Mutable statics such as shopper, CLIENT and pendingSurvey are read and written
 * directly by callers, with no locking. A few helpers act on this state: the client checks compare
 * ACTIVE_CLIENT with the client id constants, isFieldAgent rewrites custVersion and CLIENT from
 * the shopper, and the analytics senders create the Firebase instance on first use before logging.
 */
package rux.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import rux.bom.AssignmentSummary;
import rux.bom.Banner;
import rux.bom.Common;
import rux.bom.QnrDataDetails;
import rux.bom.Shopper;
import rux.bom.qtn.QtnGui;
import rux.ws.Symbol;

/*
 * **************************************************************
 * Global
 *
 * Description: This is the static Global class that stores various Global
 * constants that are used through out the APP. This class is implemented using
 * a static pattern so that there is only one instance of the class for the
 * entire application and the variables stored within will exists throughout
 * the duration that the app is run.
 *
 * **************************************************************
 */

public class Global
{
    /**
     * Stays null until other code assigns it, and while it is null both isFieldAgent and isPromo
     * return false without touching it.
     */
    public static Shopper shopper;
    public static boolean bannerClosed = false;
    public static boolean hasInitShopper = false;
    public static boolean invitationCodeEntered = false;
    public static int ruxVersionCode = 0;
    public static String ruxVersionName = "";
    public static String custVersion = "";
    public static String selectedVersion = "";
    public static String selectedMenu = "";
    /**
     * One shared mutable list that starts empty, so every caller that adds or removes entries
     * affects what all other callers see.
     */
    public static ArrayList<String> favouriteSites = new ArrayList<String>();
    public static boolean FIRST_TIME_NOTIFICATION_DISPLAYED = false;
    public static boolean CLIENT_DISCONNECTED = false;
    /**
     * Starts at -1, the same number as DEFAULT_INT_VALUE, until other code assigns a text type.
     */
    public static int QNR_TEXT_TYPE = -1;
    public static boolean INIT_DEVICE_ERROR = false;
    public static String CHOOSE_CAMPAIGN = "chooseCamp";
    /**
     * Defaults to CAMP_CUST_SAT even though that constant is declared further down, because a
     * static final String initialised with a literal is a compile-time constant and is inlined
     * here rather than read while still unset.
     */
    public static String CAMP_TYPE = Global.CAMP_CUST_SAT;
    public static String logData = "";
    public static boolean activateLog = false;
    public static String locale = "";

    /**
     * This is a separate field from campId further down, and both longs start at 0 until assigned.
     */
    public static long rewardCampId = 0;
    /**
     * A static list that holds view holders across screens, so any entries stay reachable until a
     * caller removes them.
     */
    public static List<RecyclerView.ViewHolder> gRewardHolderList = new ArrayList<>();

    // contains the error messages displayed w.r.t. reward not being able to be redeemed
    public static HashMap<String, String> gRedeemMessage = new HashMap<>();

    /*
     * ***********************************************************
     * Picking the right emulator if building for emulator
     * ***********************************************************
     */
    public static final boolean SPECIAL_BUILD = false;

    // These are the survey types that we use
    public static final String DEMOGRAPHIC = "DEMO_GRAPHIC";
    /**
     * isPromo compares the shopper type against this value with equals, so the match is exact and
     * case-sensitive.
     */
    public static final String CAMP_PROMO = "PROMO";
    /**
     * isFieldAgent does not compare against this value; it treats any shopper type that Util.isNum
     * accepts as a field agent.
     */
    public static final String CAMP_FIELD_AGENT = "FIELD_AGENT";

    // These are the campaign ids
    public static final String CAMP_CUST_SAT = "CUSTSAT";

    /**
     * useNewUserInterface compares ACTIVE_CLIENT against this value, so a build whose client id
     * equals it takes the new interface path.
     */
    public static final String GENERIC = "";

    public static final String EMULATOR_HOST = "192.168.9.249:8080";
    public static final String LPKODO7_HOST = "172.16.1.173:8080";
    public static final String LPKODO1_HOST = "172.16.1.118:8080";

    /**
     * Every String constant here is a compile-time constant, so other classes get the value
     * inlined when they are compiled; after editing one, recompile every class that uses it rather
     * than only this one.
     */
    public static final String PROD_HOST = "app.example";
    public static final String KODO_CHINA_HOST = "cn.example";
    public static final String TEST_HOST = "test.example";
    public static final String PREPROD_HOST = "preprod.example";
    /**
     * HOST is bound to PROD_HOST. Naming a different host constant here changes the host while
     * leaving the other constants as they are.
     */
    public static final String HOST = PROD_HOST;

    public static final String TRANSPORT_PROTOCOL = "HTTPS";

    // Firebase Analytics
    public static FirebaseAnalytics analytics;

    // Firebase Analytics custom categories
    public static final String FA_CAT_SURVEYS_PRESSED               = "SurveysButtonPressed";
    /**
     * sendFACategoryAsEvent uses a category as the Firebase event name and also stores it under
     * the category key. For example, passing FA_CAT_REWARDS_PRESSED with screen FA_REWARDS logs
     * event RewardsButtonPressed with screen_name Rewards.
     */
    public static final String FA_CAT_REWARDS_PRESSED               = "RewardsButtonPressed";
    public static final String FA_CAT_NCB_REWARD_GENERATED          = "NCBRewardGenerated";
    public static final String FA_CAT_CB_REWARD_GENERATED           = "CBRewardGenerated";
    public static final String FA_CAT_CB_REWARD_GENERATED_ERROR     = "CBRewardGeneratedError";
    public static final String FA_CAT_QUESTION_ANSWERED             = "QuestionAnswered";
    public static final String FA_CAT_NCB_SURVEY_STARTED_FOR_SITE   = "NCBSurveyStartedForSite";
    public static final String FA_CAT_CB_SURVEY_STARTED_FOR_SITE    = "CBSurveyStartedForSite";
    public static final String FA_CAT_NCB_SURVEY_STARTED_FOR_CAMP   = "NCBSurveyStartedForCamp";
    public static final String FA_CAT_CB_SURVEY_STARTED_FOR_CAMP    = "CBSurveyStartedForCamp";
    public static final String FA_CAT_NCB_SURVEY_STARTED_ERROR      = "NCBSurveyStartedError";
    public static final String FA_CAT_CB_SURVEY_STARTED_ERROR       = "CBSurveyStartedError";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_FOR_SITE = "NCBSurveySubmittedForSite";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_FOR_SITE  = "CBSurveySubmittedForSite";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_FOR_CAMP = "NCBSurveySubmittedForCamp";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_FOR_CAMP  = "CBSurveySubmittedForCamp";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_ERROR    = "NCBSurveySubmittedError";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_ERROR     = "CBSurveySubmittedError";
    public static final String FA_CAT_NCB_REWARD_REDEEMED           = "NCBRewardRedeemed";
    public static final String FA_CAT_NCB_REWARD_REDEEMED_ERROR     = "NCBRewardRedeemedError";
    public static final String FA_CAT_CB_REWARD_REDEEMED            = "CBRewardRedeemed";

    // Firebase Analytics custom headers
    private static final String FA_SCREEN_NAME = "screen_name";
    /**
     * These parameter keys are private, so Firebase bundles with them are built only by the send
     * methods in this class; this key holds the same text as SF_ACTION, and FA_CATEGORY holds the
     * same text as CATEGORY_STR.
     */
    private static final String FA_ACTION = "action";
    private static final String FA_LABEL = "label";
    private static final String FA_CATEGORY = "category";
    /**
     * Only sendQnrAsFAEvent puts this key into a bundle, and it is the only parameter that method
     * sends.
     */
    private static final String FA_Question = "question";

    // Firebase Analytics custom screen identifiers
    public static final String FA_SHOPPER_LOGIN     = "ShopperLogin";
    /**
     * Screen identifiers are passed as screenName. sendFAScreenAsEvent and sendQnrAsFAEvent use
     * the same string both as the current screen and as the logged event name.
     */
    public static final String FA_MY_PROFILE        = "MyProfile";
    public static final String FA_NEARBY_SITES      = "NearbySites";
    public static final String FA_NEW_SURVEY        = "NewSurvey";
    public static final String FA_QUESTIONNAIRE     = "Questionnaire";
    public static final String FA_SUBMIT_SURVEY     = "SubmitSurvey";
    public static final String FA_TNC               = "TermsAndConditions";
    public static final String FA_ENQUIRY           = "Enquiry";
    public static final String FA_SEARCH            = "Search";
    public static final String FA_CAMPAIGNS         = "Campaigns";
    public static final String FA_REWARDS           = "Rewards";
    public static final String FA_REWARDS_DETAILS   = "RewardsDetails";
    public static final String FA_REWARDS_CONFIRMATION = "RewardsConfirmation";
    public static final String FA_GENERATE_REWARD = "GenerateReward";
    public static final String FA_REDEEM_REWARD = "RedeemReward";


    /*
     * **************************************************************
     * Most XSD types in definition file
     * **************************************************************
     */

    // organisation xsd constants
    public static final String VERSION_NUMBER_STR = "versionNumber";
    /**
     * Field names for organisation data. Each string must match the incoming field name exactly,
     * because keys are compared as plain strings.
     */
    public static final String DISABLEUPLOAD_STR = "disableUpload";
    public static final String ORG_ID_STR = "orgId";
    public static final String INTERVAL_STR = "interval";
    public static final String STATUS_STR = "status";
    public static final String ALLOW_OFFSITE_ACCESS_STR = "allowOffsiteAccess";
    public static final String RPTCATTYPELIST_STR = "rptCatTypeList";
    public static final String RPTCATTYPE_STR = "rptCatType";
    public static final String CAMPAIGNLIMITMONTH_STR = "campaignLimitMonth";
    public static final String SURVEYSMONTHCAMP_STR = "surveysMonthCamp";
    public static final String SITELIMITMONTH_STR = "siteLimitMonth";
    public static final String DAYSBETWEENSITE_STR = "daysBetweenSite";
    public static final String SUBMISSIONPERSITESTR = "submissionPerSite";
    public static final String DAYSBETWEENALL_STR = "daysBetweenAll";
    public static final String SHOPPER_TYPE = "shopperType";
    public static final String SAVE_DATE_STR = "saveDate";
    public static final String ORG_LOGO_STR = "orgLogo";
    public static final String ORG_CHANNEL_STR = "orgChannels";
    public static final String ORG_GEODATA_STR = "geoData";
    public static final String SERVER_SYNC = "serverSync";
    public static final String EXPIRYRPTCATTYPE_STR = "expiryRptCatType";
    public static final String EXPIRY_STR = "expiry";
    public static final String DOCUMENT_COUNT = "documentCount";
    public static final String SUSPENDED_STR = "suspended";
    public static final String SUSPEND_REASON_STR = "suspendReason";
    public static final String OPENHOURS_STR = "openHours";
    public static final String KODO_SYNC_URL = "kodoSyncUrl";

    // reward xsd constants
    public static final String REWARD_ID_STR = "rewardId";
    public static final String REWARD_CODE_STR = "rewardCode";
    public static final String REWARD_TYPE_ID_STR = "rewardTypeId";
    public static final String REWARD_TYPE_STR = "rewardType";
    public static final String REWARDTC_STR = "rewardTC";
    public static final String REDEEM_TIME_IN_SECONDS_STR = "redeemTimeInSeconds";
    public static final String REWARD_IMAGE_STR = "rewardImage";
    public static final String REWARD_IMAGE_SMALL_STR = "rewardImageSmall";
    public static final String REWARD_LIST_STR = "rewards";
    public static final String REWARD_TITLE_STR = "rewardTitle";
    public static final String SURVEY_ID_STR = "surveyId";
    public static final String CAMP_ID_STR = "campId";
    public static final String VALIDATIONS_STR = "validations";
    public static final String VALIDATION_POINTS_STR = "validationPoints";
    public static final String SUBMITTEDDATE_STR = "submittedDate";
    public static final String ASSIGNMENT_NUM_STR = "assignmentNumber";
    public static final String DEVICE_ID_STR = "deviceId";
    public static final String DEVICE_USER_ID_STR = "deviceUserId";
    public static final String USER_ID_STR = "userId";
    public static final String LAST_LATITUDE = "lastLatitude";
    public static final String LAST_LONGITUDE = "lastLongitude";
    public static final String LAST_SURVEY_DATE = "lastCompleted";
    public static final String DEVICE_UID_STR = "kodoDeviceUserId";
    public static final String VALID_STR = "valid";
    public static final String INVALID_STR = "invalid";
    public static final String LEVEL1_STR = "level1";
    public static final String DYNAMICMSG_STR = "dynamicMsg";
    public static final String STATICMSG_STR = "staticMsg";
    public static final String REDEEMED_STR = "redeemed";
    public static final String REDEEMED_EXPIRY_STR = "redeemExpiry";
    public static final String REDEEMED_EXPIRY_TIME_IN_SECONDS_STR = "redeemExpiryTimeInSeconds";
    public static final String USE_REDEEM_TIMER_STR = "useRedeemTimer";
    public static final String DATEFORMAT_STR = "dateFormat";
    public static final String VALID_YET = "validYet";
    public static final String USE_OPEN_HOUR_STR = "useOpenHour";
    /**
     * Unlike its neighbours this is a boxed Integer. Compare it with equals or unbox it, because
     * == between two Integer objects compares references.
     */
    public static final Integer DEFAULT_INT_VALUE = -1;
    public static final String EXT_STR = "ext";
    public static final String LINK = "link";
    public static final String SHOWREWARDTC_STR = "showtnc";

    /*constants for validation*/
    public static final String TIMEFRAME_STR = "dayType";
    /**
     * Keys for single days inside a dayType time frame; they are three-letter lower-case names and
     * are matched exactly.
     */
    public static final String MONDAY_STR = "mon";
    public static final String TUESDAY_STR = "tue";
    public static final String WEDNESDAY_STR = "wed";
    public static final String THURSDAY_STR = "thu";
    public static final String FRIDAY_STR = "fri";
    public static final String SATURDAY_STR = "sat";
    public static final String SUNDAY_STR = "sun";
    public static final String DATERANGE_STR = "dateRange";
    public static final String START_DATE_STR = "startDate";
    public static final String END_DATE_STR = "endDate";
    /**
     * Reward-side versions of the organisation limits above: each key has the same stem as its
     * survey counterpart with Reward appended, so both can sit side by side in one record.
     */
    public static final String REWARD_CAMPAIGNLIMITMONTH_STR = "campaignLimitMonthReward";
    public static final String REWARD_SITELIMITMONTH_STR = "siteLimitMonthReward";
    public static final String REWARD_DAYSBETWEENSITE_STR = "daysBetweenSiteReward";
    public static final String REWARD_DAYSBETWEENALL_STR = "daysBetweenAllReward";
    public static final String REWARD_OFFSET_STR = "rewardOffset";
    public static final String SHOW_VALID_ONLY_STR = "showValidOnly";
    public static final String REWARD_STATIC_MSG_STR = "staticMsgReward";
    public static final String REWARD_INVALID_MSG = "rewardInvalidMsg";
    public static final String ESD_STR = "esd";
    public static final String WHENEXPR_STR = "whenExpr";
    public static final String SITE_CAMPS_STR = "siteCamps";
    public static final String SURVEYSDAYCAMP_STR = "surveysDayCamp";

    // market research constants
    public static final String PLATFORM_STR = "platform";
    /**
     * Keys for market research submission data; QNR_SUBMITTEDDATE_STR is kept separate from
     * SUBMITTEDDATE_STR, so the two dates are stored under different keys.
     */
    public static final String QNR_ID_STR = "qnrId";
    public static final String QNR_DOC_ID_STR = "qnrDocId";
    public static final String IP_ADDR_STR = "ipAddr";
    public static final String QNR_DATA_STR = "qnrData";
    public static final String QNR_SUBMITTEDDATE_STR = "qnrSubmittedDate";

    public static final String COMBINED_STR = "combined";
    public static final String COMPLETE_STR = "complete";
    public static final String ID_STR = "id";
    public static final String AUTHENTICATE_STR = "authenticate";
    public static final String RANDOM_ORDER_STR = "randomOrder";
    public static final String PREVENT_FUTURE_TIME_STR = "preventFutureTime";
    public static final String GROUP_QTN_STR = "groupqtn";
    public static final String HEADER_QTN_STR = "headerqtn";

    public static final String GROUP_STR = "group";
    public static final String QTN_GROUP_TEXT_STR = "qtngrouptext";
    public static final String TEXT_STR = "text";
    public static final String SUBTEXT_STR = "subtext";
    public static final String AUTO_SELECT_STR = "autoSelection";
    public static final String OPTIONAL_STR = "optional";
    public static final String TYPE_STR = "type";
    public static final String ANSWER_STR = "answer";
    public static final String SUBTYPE_STR = "subType";
    public static final String SUBTYPETEXT_STR = "subTypeText";
    public static final String PICKLIST_STR = "picklist";

    public static final String HINT_STR = "hint";
    public static final String APPLICABLE_STR = "applicable";
    public static final String BINARYDIGITPOS_STR = "binaryDigitPos";
    public static final String QTNREF_STR = "qtnRef";
    public static final String TAG_STR = "tag";
    public static final String CURR_QTN_STR = "currQtn";
    public static final String CURR_QTN_IDX_STR = "currQtnIdx";
    /**
     * Together with CURR_QTN_IDX_STR and PREV_QTN_IDX_STR these keys name current, next and
     * previous question positions, so a questionnaire's place can be saved and restored under
     * fixed names.
     */
    public static final String NEXT_QTN_IDX_STR = "nextQtnIdx";
    public static final String PREV_QTN_IDX_STR = "prevQtnIdx";
    public static final String OPTIONS_STR = "options";
    public static final String RULE_RESP_STATIC = "numberofDays";
    public static final String RULE_RESP_DYNAMIC = "rule";
    public static final String QNRREF_STR = "qnrRef";
    public static final String DEPEND_STR = "depend";
    public static final String FORMAT_STR = "format";
    public static final String PERCENT_STR = "percent";
    public static final String SCORE_STR = "score";
    public static final String DATA_STR = "data";
    public static final String CONTENT_STR = "content";
    public static final String PATH_STR = "path";

    // utility acronyms
    public static final String MODE_STR = "mode";

    // QR code constants
    public static final String COUNTRY_STR = "country";
    public static final String OUTLET_ADDR_STR = "outletAddress";
    public static final String JOB_DESC_STR = "jobDesc";
    public static final String QR_NUMBER_STR = "qrNumber";
    public static final String NAME_STR = "name";
    public static final String ADDRESS_STR = "address";
    public static final String LATITUDE_STR = "lat";
    public static final String LONGITUDE_STR = "lng";
    public static final String ACRONYM_STR = "acronym";

    // barcode constants
    public static final String CATEGORY_STR = "category";
    public static final String STAGE_NAME_STR = "stageName";
    public static final String UNIQUE_CODE_STR = "uniqueCode";
    public static final String VNAME_STR = "vname";
    public static final String PROJECT_CODE_STR = "projectCode";
    public static final String SCENARIO_NAME_STR = "scenarioName";
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String MINTIME_STR = "minTimePeroid";


    //reward image constants
    public static final String IMAGE_DATA_STR = "imageData";
    public static final String PREFIX_IMAGE_DATA_STR = "prefixImageData";
    public static final String PREFIX_IMAGE_TYPE_STR = "prefixImageType";
    public static final String ATTACHMENT_DATA_STR = "attachmentData";

    /*
     * *************************************************************
     * Constants Used for shopper parsing
     * *************************************************************
     */
    public static final String FIXED_POSITION_STR = "fixedPosition";

    // questionaire constants

    public static final String TITLE_STR = "title";
    public static final String DESCRIPTION_STR = "description";
    public static final String TWENTY = "twenty";
    /**
     * Client id strings. ACTIVE_CLIENT is compared against them with equals in the client checks
     * further down; the strings are opaque ids and are only ever matched exactly.
     */
    public static final String AW = "54";
    public static final String MCD_NZ = "21";
    public static final String COLD_STORAGE_SG = "24";
    public static final String KFC = "26";
    public static final String PIZZA_HUT = "27";
    public static final String SPECSAVERS = "25";
    public static final String LEVIS = "32";
    public static final String LEVIS_KR = "38";
    public static final String KENNY_ROGERS = "78";
    /**
     * This is the only client id for which useSalesforceTracking returns true, so every Krux
     * tracking call is a no-op for other clients.
     */
    public static final String MCD_HK = "62";
    public static final String MCD_KOREA = "52";
    public static final String MCD_JP = "36";
    public static final String MCD_NL = "69";
    public static final String MCD_IT = "71";
    public static final String MCD_MO = "79";
    public static final String MCD_SG = "72";
    public static final String MCD_MY = "73";
    /**
     * This id appears in both isJapaneseClient and useNewUserInterface, so changing it affects
     * both the Japanese-client checks and the interface choice.
     */
    public static final String MITS_JP = "115";
    public static final String LMG = "67";


    // preference description:
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String LAST_ONLINE_PREFKEY = "lastOffline";

    public static final String LCID_STR = "lcid";

    // For defining the various menu options
    public static final String MENU_HOME          = "HOME";
    public static final String MENU_SEARCH        = "SEARCH";
    public static final String MENU_FAVOURITE     = "FAVOURITE";
    public static final String MENU_PROMOTIONS    = "PROMOTIONS";
    public static final String MENU_REWARDS       = "REWARDS";
    public static final String MENU_LOGIN         = "LOGIN";
    public static final String MENU_PROFILE       = "PROFILE";

    public static final String KIND_STR = "kind";
    public static final String REWARD_SUBMISSIONPERSITESTR = "submissionPerSiteReward";
    /**
     * Reward submission limits split by site or campaign and by total or per month, four
     * combinations, each with its own key.
     */
    public static final String REWARD_SUBMISSIONPERSITEPERMONTHSTR = "submissionPerSitePerMonthReward";
    public static final String REWARD_SUBMISSIONPERCAMPSTR = "submissionPerCampaignReward";
    public static final String REWARD_SUBMISSIONPERCAMPPERMONTHSTR = "submissionPerCampaignPerMonthReward";







    //**** constants added for promotions and favorties ****
    public static final String GEO3_STR = "geo3";
    public static final String GEO5_STR = "geo5";
    public static final String CHANNEL_STR = "channels";
    public static final String DISTANCE_STR = "distance";
    public static final String EXCLUSIVE_STR = "exclusive";
    public static final String SITECAMP_STR = "siteCamp";
    public static final String ERROR_STR = "error";
    public static final String EXEMPT_START_DATE = "eStartDate";
    public static final String EXEMPT_END_DATE = "eEndDate";

    public static final String OFFLINE_SURVEY_MSG_STR = "offlineSurveyMsg";
    public static final String DISPLAY_PL_INDICATOR_STR = "displayPLIndicator";
    public static final String NETWORK_STATUS_STR = "networkStatus";
    public static final String PICKLIST_RULE = "picklistRule";
    public static final String APP_RULE = "appRule";
    public static final String OPTIONAL_RULE = "optionalRule";
    public static final String DISPLAY_ADDRESS = "displayAddress";
    public static final String USERNAME_STR = "username";

    public static final String SHOPPER_CODE = "shopperCode";

    // for rewards
    public static final String MESSAGE_STR = "message";
    /**
     * Holds the same text as MESSAGE_STR, so the two names are interchangeable as keys, and
     * writing both into one bundle would leave only the second value.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds. The product is computed in int and then widened to
     * long.
     */
    public static final long CB_INTERNET_TIME_INTERVAL = 60 * 60 * 1000; // 1 hour
    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 milliseconds, which fits in an int. A longer span
     * written the same way, for example 25 days (2,160,000,000), would overflow int before
     * widening unless one factor is written as a long such as 1000L.
     */
    public static final long CB_VALID_DURATION = 2 * 24* 60 * 60 * 1000;// 2 days

    // store whether the app needs to be upgraded and its type
    public static final long UPGRADE_NOT_REQUIRED = 0;
    /**
     * The three upgrade states are 0, 1 and 2, and NEED_UPGRADE below starts at
     * UPGRADE_NOT_REQUIRED until other code assigns a different state.
     */
    public static final long UPGRADE_REQUIRED = 1;
    public static final long UPGRADE_OPTIONAL = 2;
    public static long NEED_UPGRADE = UPGRADE_NOT_REQUIRED;
    public static long campId;



    /**
     * Read once from GlobalSpecific during class initialization. The field is not final, and
     * fields derived from it during initialization keep the value they were given then.
     */
    public static String ACTIVE_CLIENT    = GlobalSpecific.ACTIVE_CLIENT;
    public static String ACTIVE_SALESFORCE_TRACKER = GlobalSpecific.ACTIVE_SALESFORCE_TRACKER;
    /**
     * Starts equal to ACTIVE_CLIENT, but isFieldAgent overwrites it with a numeric shopper type.
     * The client checks below read ACTIVE_CLIENT instead, so they are not affected by that
     * overwrite.
     */
    public static String CLIENT = ACTIVE_CLIENT;

    // const for cb
    public static boolean CB_READY = false;
    /**
     * Copied from GlobalSpecific when the class loads; CB_READY and CB_REINITIALISED start false
     * and are plain mutable flags.
     */
    public static boolean USE_CB = GlobalSpecific.USE_CB;



    public static List<Banner> gBanners;
    /**
     * Built by concatenation when the class initializes, so it depends on ACTIVE_CLIENT having
     * already been set above. If this line were moved above that declaration, the qualified
     * reference would read null and produce kodoCbUsernull; later changes to ACTIVE_CLIENT do not
     * update it.
     */
    public static String CB_USER_STR = "kodoCbUser"+ Global.ACTIVE_CLIENT;
    public static boolean CB_REINITIALISED = false;
    /**
     * Shared mutable list that starts empty; it holds strings only and does not prevent duplicate
     * entries.
     */
    public static ArrayList<String> recordedQnrIdEvent = new ArrayList<String>();

    /*
     * *************************************************************
     * Constants Used for bundle parsing
     * *************************************************************
     */
    public static final String PCODE_STR = "pcode";
    /**
     * Bundle keys for address and site fields. STATE_STR and STREET_STR have the same text as the
     * STATE_SYM and STREET_SYM symbols defined below.
     */
    public static final String PHONE_STR = "phone";

    public static final String STREET_STR = "street";
    public static final String SUBURB_STR = "suburb";
    public static final String TOWN_STR = "town";
    public static final String STATE_STR = "state";
    public static final String SITENAME_STR = "siteName";
    public static final String SITE_ID_STR = "siteId";

    // Demographic questions
    public static final String SEX_STR = "sex";
    /**
     * Keys for demographic answers; they are plain field names and do not carry the answer values.
     */
    public static final String MARITAL_STR = "marital";
    public static final String BIRTH_STR = "birth";
    public static final String ETHNIC_STR = "ethnic";
    public static final String EMPLOYMENT_STR = "employment";
    public static final String PROFESSION_STR = "profession";
    public static final String INCOME_STR = "income";
    public static final String EDUCATION_STR = "education";

    /*
     * *************************************************************
     * date format constants
     * *************************************************************
     */
    public static final String DATE_NOTIME_FORMAT = "yyyy-MM-dd";
    /**
     * Uses 24-hour time with millisecond precision, while DATE_NOTIME_FORMAT keeps only year,
     * month and day.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";


    // SymbolValue constants so you do not keep constructing them
    public static final Symbol ORG_SYM = Symbol.define("org");
    /**
     * Each Symbol.define call runs once, during static initialization of this class, and every
     * later access returns the stored Symbol.
     */
    public static final Symbol SITE_SYM = Symbol.define("site");
    public static final Symbol ADDRESS_SYM = Symbol.define("address");
    public static final Symbol SURVEY_SYM = Symbol.define("survey");

    public static final Symbol COUNTRY_SYM = Symbol.define("country");
    public static final Symbol STATE_SYM = Symbol.define("state");
    public static final Symbol STREET_SYM = Symbol.define("street");
    public static final Symbol TOWN_SYM = Symbol.define("town");
    public static final Symbol PCODE_SYM = Symbol.define("pcode");
    public static final Symbol NAME_SYM = Symbol.define("name");
    public static final Symbol PHONE_SYM = Symbol.define("phone");
    public static final Symbol DISTANCE_SYM = Symbol.define("distance");
    public static final Symbol ASSIGNMENT_NUM_SYM = Symbol.define("assignmentNumber");

    public static final Symbol CUSTOM_SYM = Symbol.define("custom");
    /**
     * Answer-choice symbols come in plain, colored and animated variants. The animated ones reuse
     * the plain names with an animated_ prefix, and the colored ones do the same with colored_.
     */
    public static final Symbol MALE_SYM = Symbol.define("male");
    public static final Symbol FEMALE_SYM = Symbol.define("female");
    public static final Symbol YES_SYM = Symbol.define("yes");
    public static final Symbol NO_SYM = Symbol.define("no");
    public static final Symbol DINE_IN_SYM = Symbol.define("dine_in");
    public static final Symbol TAKE_AWAY_SYM = Symbol.define("take_away");
    public static final Symbol DRIVE_THRU_SYM = Symbol.define("drive_thru");
    public static final Symbol DELIVERY_SYM = Symbol.define("delivery");
    public static final Symbol CAFE_SYM = Symbol.define("cafe");
    public static final Symbol KIOSK_SYM = Symbol.define("kiosk");


    public static final Symbol HEART_SYM = Symbol.define("heart");
    public static final Symbol EMOJI_SYM = Symbol.define("emoji");
    public static final Symbol STAR_SYM = Symbol.define("star");

    public static final Symbol COLORED_HEART_SYM = Symbol.define("colored_heart");
    public static final Symbol COLORED_EMOJI_SYM = Symbol.define("colored_emoji");
    public static final Symbol COLORED_STAR_SYM = Symbol.define("colored_star");

    public static final Symbol ANIMATED_MALE_SYM = Symbol.define("animated_male");
    public static final Symbol ANIMATED_FEMALE_SYM = Symbol.define("animated_female");
    public static final Symbol ANIMATED_YES_SYM = Symbol.define("animated_yes");
    public static final Symbol ANIMATED_NO_SYM = Symbol.define("animated_no");
    public static final Symbol ANIMATED_DINE_IN_SYM = Symbol.define("animated_dine_in");
    public static final Symbol ANIMATED_TAKE_AWAY_SYM = Symbol.define("animated_take_away");
    public static final Symbol ANIMATED_DRIVE_THRU_SYM = Symbol.define("animated_drive_thru");
    public static final Symbol ANIMATED_DELIVERY_SYM = Symbol.define("animated_delivery");
    public static final Symbol ANIMATED_CAFE_SYM = Symbol.define("animated_cafe");
    public static final Symbol ANIMATED_KIOSK_SYM = Symbol.define("animated_kiosk");

    /**
     * Rating-category symbols. QUALITY_FOOD_SYM and QUALITY_BURGER_SYM are separate from
     * QUALITY_SYM, and ACCURACY_TICK_SYM is separate from ACCURACY_SYM, so each needs its own
     * match.
     */
    public static final Symbol HOSPITALITY_SYM = Symbol.define("hospitality");
    public static final Symbol CLEANLINESS_SYM = Symbol.define("cleanliness");
    public static final Symbol QUALITY_SYM = Symbol.define("quality");
    public static final Symbol QUALITY_FOOD_SYM = Symbol.define("quality_food");
    public static final Symbol QUALITY_BURGER_SYM = Symbol.define("quality_burger");
    public static final Symbol SPEED_SYM = Symbol.define("speed");
    public static final Symbol ACCURACY_SYM = Symbol.define("accuracy");
    public static final Symbol ACCURACY_TICK_SYM = Symbol.define("accuracy_tick");
    public static final Symbol FREEFORM_COMMENT_SYM = Symbol.define("freeform_comment");


    public static final Symbol VISIT_DATE_SYM = Symbol.define("visit_date");
    public static final Symbol VISIT_TIME_SYM = Symbol.define("visit_time");

    /**
     * Typed as Object, so callers must cast to the type they stored; a wrong cast fails only at
     * run time with ClassCastException.
     */
    public static Object siteObject;
    public static Object campaignSummary;

    public static Object currReward;


    /**
     * Returns true only when a shopper exists and Util.isNum accepts its type. As a side effect it
     * copies that type into custVersion and CLIENT, so callers reading CLIENT see the shopper type
     * only after this has returned true at least once; a false result leaves both fields
     * unchanged.
     */
    public static boolean isFieldAgent() {

        if(shopper != null && Util.isNum(shopper.getShopperType())) {
            custVersion = shopper.getShopperType();
            Global.CLIENT = shopper.getShopperType();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Short-circuits to false when there is no shopper; otherwise the result is an exact equals
     * match of the shopper type against CAMP_PROMO.
     */
    public static boolean isPromo() {
        return shopper != null && shopper.getShopperType().equals(Global.CAMP_PROMO);
    }

    /**
     * Stores the Firebase instance in analytics. Any exception is logged and swallowed, leaving
     * analytics as it was, so callers cannot tell that startup failed.
     */
    public static void startFirebaseAnalytics(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error starting Firebase Analytics: " + e.getMessage());
        }
    }

    /**
     * Creates the analytics instance on first use, then only sets the current screen and logs no
     * event. Any exception, including one caused by analytics still being null, is caught and
     * logged.
     */
    public static void sendFAScreenOnly(Activity activity, String screenName) {
        try {
            if (analytics == null) startFirebaseAnalytics(activity);
            analytics.setCurrentScreen(activity, screenName, null);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error sending Firebase Analytics report: " + e.getMessage());
        }
    }

    /**
     * Sends screen, category, action and label as parameters, sets the current screen, then logs
     * an event named after the screen, not after the category.
     */
    public static void sendFAScreenAsEvent(Activity activity, String screenName, String category, String action, String label) {
        try {
            if (analytics == null) startFirebaseAnalytics(activity);
            Bundle params = new Bundle();
            params.putString(FA_SCREEN_NAME, screenName);
            params.putString(FA_CATEGORY, category);
            params.putString(FA_ACTION, action);
            params.putString(FA_LABEL, label);
            analytics.setCurrentScreen(activity, screenName, null);
            analytics.logEvent(screenName, params);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error sending Firebase Analytics report with category");
        }
    }

    /**
     * Like sendFAScreenAsEvent, but it does not set the current screen and names the event after
     * the category. The same parameters therefore end up under a different event name.
     */
    public static void sendFACategoryAsEvent(Activity activity, String screenName, String category, String action, String label) {
        try {
            if (analytics == null) startFirebaseAnalytics(activity);
            Bundle params = new Bundle();
            params.putString(FA_SCREEN_NAME, screenName);
            params.putString(FA_CATEGORY, category);
            params.putString(FA_ACTION, action);
            params.putString(FA_LABEL, label);
            analytics.logEvent(category, params);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error sending Firebase Analytics report with category");
        }
    }

    /**
     * Sends only the question text, under the question key, and names the event after the screen.
     * Callers that need the category or action parameters must use one of the other senders.
     */
    public static void sendQnrAsFAEvent(Activity activity, String screenName, String question) {
        try {
            if (analytics == null) startFirebaseAnalytics(activity);
            Bundle params = new Bundle();
            params.putString(FA_Question, question);
            analytics.setCurrentScreen(activity, screenName, null);
            analytics.logEvent(screenName, params);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error sending Firebase Analytics report on Qnr");
        }
    }

    /**
     * Sends a single label parameter under a caller-chosen event name and does not change the
     * current screen.
     */
    public static void sendLocationErrorAsFAEvent(Activity activity, String eventName, String label) {
        try {
            if (analytics == null) startFirebaseAnalytics(activity);
            Bundle params = new Bundle();
            params.putString(FA_LABEL, label);
            analytics.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error sending Firebase Analytics report on Qnr");
        }
    }

    /**
     * Declared as Object like the other shared holders, so callers cast it back to the type they
     * stored.
     */
    public static Object deviceUser;


    /**
     * set which scenario to use, 0 represents dine in, 1 represents drive thru, 3 represents combined
     */
    public static int SELECTED_SCENARIO = 0;
    /**
     * The scenario values are 0, 1 and 3. No constant uses 2, so a SELECTED_SCENARIO of 2 matches
     * none of these names.
     */
    public static final int MCDCANADA_DINEIN_SCENARIO = 0;
    public static final int MCDCANADA_DRIVET_SCENARIO = 1;
    public static final int MCDCANADA_COMBINED_SCENARIO = 3;

    /**
     * Keeps a single static promotions list. The setter stores the list it is given as is, and the
     * getter returns null until the setter is first called.
     */
    public static class PromotionHolder {
        static List<Object> promotions;

        public static void setPromotions(List<Object> prom) {
            promotions = prom;
        }

        public static List<Object> getPromotions() {
            return promotions;
        }

    }
    /**
     * A fixed limit of 5 surveys per day; surveyCount below is a separate counter that starts at
     * 0.
     */
    public static final int MAX_SURVYES_PERDAY = 5;

    public static List<Object> siteCampaigns;  // for showing details of selected site
    public static List<Object> offSiteCampaigns; // Off-site Campaigns show on all sites
    public static int surveyCount;

    /**
     * Holds an unfinished survey as its questionnaire data plus the question screen shown at the
     * time; both start null.
     */
    public static class PendingSurvey {
        QnrDataDetails qnrData;
        QtnGui currQtnGui;

        public void reset() {
            qnrData = null;
            currQtnGui = null;
        }

        /**
         * Emptiness depends only on qnrData, so a stored currQtnGui with null qnrData still counts
         * as empty; reset clears both fields.
         */
        public boolean isEmpty() {
            return qnrData == null;
        }

        public QnrDataDetails getQnrData() {
            return qnrData;
        }

        public void setQnrData(QnrDataDetails qnrData) {
            this.qnrData = qnrData;
        }

        public QtnGui getCurrQtnGui() {
            return currQtnGui;
        }

        public void setCurrQtnGui(QtnGui currQtnGui) {
            this.currQtnGui = currQtnGui;
        }

    }

    public static String surveyUsername;
    public static AssignmentSummary assignmentSummary;
    /**
     * One shared instance is created during class initialization. Callers clear it with reset
     * instead of replacing it, so every holder of the reference sees the same state.
     */
    public static PendingSurvey pendingSurvey = new PendingSurvey();
    public static Object submissionReward;
    public static List<Object> gRewards;  // store reward list locally
    /**
     * Returns true only for an exact, case-sensitive match of the given package name against one
     * fixed package string.
     */
    public static boolean isKODOChina(String packageName) {
        return packageName.equals("kodo.app.kodochina");
    }

    /**
     * Checks ACTIVE_CLIENT against three client ids. Because it does not read CLIENT, the
     * overwrite done by isFieldAgent does not change the answer.
     */
    public static boolean isJapaneseClient() {
        return ACTIVE_CLIENT.equals(Global.MCD_JP) || ACTIVE_CLIENT.equals(Global.AW) || ACTIVE_CLIENT.equals(Global.MITS_JP);
    }

    /**
     * Returns true for the GENERIC id or either of two listed client ids. MITS_JP and MCD_JP pass
     * both this check and isJapaneseClient.
     */
    public static boolean useNewUserInterface() {
        return ACTIVE_CLIENT.equals(Global.GENERIC) || ACTIVE_CLIENT.equals(Global.MCD_JP) || ACTIVE_CLIENT.equals(Global.MITS_JP);
    }

    /**
     * Acts as the gate for both Krux methods below, so every Krux call made by this class depends
     * on ACTIVE_CLIENT equal to MCD_HK.
     */
    public static boolean useSalesforceTracking() {
        return ACTIVE_CLIENT.equals(Global.MCD_HK);
    }

    /**
     * Returns at once for other clients. Otherwise it initializes the Krux aggregator with the
     * tracker id copied from GlobalSpecific and a segment listener that ignores what it is given;
     * any failure is logged.
     */
    public static void startSalesforceTracking(Context context) {
        if (!useSalesforceTracking()) return;
        try {
            KruxSegments segListener = new KruxSegments() {
                @Override
                public void getSegments(String s) {
                    // segments are not used
                }
            };
            // Initialization happens inside the try, so an exception here leaves the aggregator
            // not initialized while the app continues to run.
            KruxEventAggregator.initialize(context, ACTIVE_SALESFORCE_TRACKER, segListener, false);
        } catch (Exception e) {
            Log.e(Global.TAG, "Error starting Salesforce tracking: " + e.getMessage());
        }
    }

    /**
     * Tracks a page view only for the gated client. The action, day of week and hour go into the
     * page attributes, and the device user id goes into a separate bundle of user attributes.
     */
    public static void salesforceTrackPageView(Context context, String pageName, String action, Bundle extras) {
        if (!useSalesforceTracking()) return;
        try {
            // A null extras is replaced with a new Bundle. When the caller passes a bundle, the
            // three keys below are written into that same object, so the caller sees them
            // afterwards.
            if (extras == null) extras = new Bundle();
            Bundle dmp = new Bundle();

            extras.putString(SF_ACTION, action);
            extras.putString(SF_DAY_OF_WEEK, Util.getCurrentDayOfWeek());
            extras.putString(SF_HOUR_OF_DAY, String.valueOf(Util.getCurrentHourOfDay()));
            // Common.getDeviceUserId is converted with String.valueOf, so a numeric id such as 42
            // is sent as "42".
            dmp.putString(SF_DEVICE_USER_ID, String.valueOf(Common.getDeviceUserId()));

            KruxEventAggregator.trackPageView(pageName, extras, dmp);

        } catch (Exception e) {
            Log.e(Global.TAG, "Error tracking Salesforce page view: " + e.getMessage());

        }
    }

    /**
     * A static final compile-time constant, so the log calls above can use it even though it is
     * declared below them.
     */
    public static final String TAG = "Global";

    public static final String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
    public static final String TIMEZONE_API_KEY = "YOUR_TIMEZONE_API_KEY";
    public static final String MCDHK_SALESFORCE_TRACKER = "YOUR_SALESFORCE_TRACKER_ID";
    /**
     * CB_HOST has the same text as CB_PROD_HOST; the test and preprod entries have their own
     * values.
     */
    public static final String CB_HOST = "https://sync.example:4984/syncdb";
    public static final String CB_PROD_HOST= "https://sync.example:4984/syncdb";
    public static final String CB_TEST_HOST= "https://couch.example:4984/syncdbclone";
    public static final String CB_PREPROD_HOST="https://synctest.example:4984/syncdbclone";

    // screen dimensions
    public static int SCREEN_WIDTH;
    /**
     * Both screen dimensions stay 0 until other code assigns them, so any size calculation done
     * before that sees zero.
     */
    public static int SCREEN_HEIGHT;

    public static final String SEARCHTXT_STR = "searchtext";




    /*
     * ***************************************************************
     * User Profile constants
     * ***************************************************************
     */
    public static final String EMAIL_STR = "email";
    /**
     * Profile field keys. EMAIL_STR and the other keys here are plain field names, matched exactly
     * like the other key groups.
     */
    public static final String TEMPLATE_STR = "template";
    public static final String LANGUAGE_STR = "language";
    public static final String MOBILE_STR = "mobile";
    public static final String CONTACT_STR = "contact";
    public static final String CC_STR = "cc";

    public static final String PROFILE_STR = "profile";

    // Salesforce tracking
    public static final String SF_HOME_PRESSED          = "home_button_pressed";
    /**
     * Action values passed as the action argument of salesforceTrackPageView, which stores them
     * under SF_ACTION.
     */
    public static final String SF_TO_SURVEYS_PRESSED    = "to_surveys_button_pressed";
    public static final String SF_TO_REWARDS_PRESSED    = "to_rewards_button_pressed";
    public static final String SF_MY_REWARDS            = "my_rewards";
    public static final String SF_REWARD_REDEEM         = "reward_redeem_button_pressed";
    public static final String SF_REDEEM_YES            = "redeem_confirmation_yes";
    public static final String SF_REDEEM_NO             = "redeem_confirmation_no";
    public static final String SF_SITE_NAME             = "site_name";
    public static final String SF_QUESTION_NAME         = "question_name";
    public static final String SF_QUESTION_ANSWERED     = "question_answered";
    public static final String SF_REWARDS_PRESSED       = "my_rewards_button_pressed";
    public static final String SF_REWARD_DETAILS        = "reward_details";
    public static final String SF_REWARD_CONFIRMATION   = "submit_confirmation";
    public static final String SF_SEARCH                = "search";
    /**
     * SF_DAY_OF_WEEK, SF_HOUR_OF_DAY and SF_DEVICE_USER_ID are the keys salesforceTrackPageView
     * fills in itself, so a caller's extras with the first two keys are overwritten.
     */
    public static final String SF_DAY_OF_WEEK           = "day_of_week";
    public static final String SF_HOUR_OF_DAY           = "hour_of_day";
    public static final String SF_DEVICE_USER_ID        = "device_user_id";
    public static final String SF_SEARCH_PRESSED        = "search_button_pressed";
    public static final String SF_HOME                  = "home";
    public static final String SF_QUESTIONNAIRE         = "questionnaire";
    public static final String SF_OPEN_APP              = "app_opened";
    public static final String SF_SPLASH                = "splash";
    public static final String SF_FAQ_PRESSED           = "faq_button_pressed";
    /**
     * Has the same text as the private FA_ACTION key, so an action parameter uses the key action
     * in both the Firebase and the Krux bundles.
     */
    public static final String SF_ACTION                = "action";
    public static final String SF_MENU_PRESSED          = "menu_button_pressed";
    public static final String SF_TNC_PRESSED           = "tnc_button_pressed";
    public static final String SF_REWARD_NAME           = "reward_name";
    public static final String SF_REWARD_SELECTED       = "reward_selected";
    public static final String SF_SITE_SELECTED         = "site_selected";
}

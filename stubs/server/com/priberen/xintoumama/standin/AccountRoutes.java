/*
 * Stands in for the app's backend (see BackendServer): the MemberApply/* paths (version check,
 * login, registration with SMS codes, forgotten password with the image code, identity and
 * merchant verification with uploaded photos, invitations, logout) and the web pages of the
 * account screens (/Contract/<name>, /Rule/<name>, /Share/Register?code=<invite code>).
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.CallPhoneCodeBean;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.bean.MerchantsDatalistBean;
import com.priberen.xintoumama.bean.RegisterPostBean;
import com.priberen.xintoumama.bean.UpIdentityCarInfoBean;
import com.priberen.xintoumama.bean.UserGetinviteQRCodeBean;
import com.priberen.xintoumama.bean.ValidateCodeBean;
import com.priberen.xintoumama.bean.ValidateCodeDataBean;
import com.priberen.xintoumama.bean.VersionDetails;
import com.priberen.xintoumama.config.ApiConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class AccountRoutes {

    /** Digits of the SMS codes sent by CallPhoneCode (CommonUseUtil.isVerificationCode takes 4 digits). */
    public static final int CODE_DIGITS = 4;
    /** Digits of the image code. */
    public static final int IMAGE_CODE_DIGITS = 4;
    /** The SendPhoneCodeType of RegisterActivity: the phone must be new. Any other: it must exist. */
    public static final String CODE_TYPE_REGISTER = "注册会员";

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final BackendServer s) {
        s.route("MemberApply/UpdateVersionPost", AccountRoutes::updateVersion);
        s.route("MemberApply/LoginPost", AccountRoutes::login);
        s.route("MemberApply/IsExitPhonePost", AccountRoutes::isExitPhone);
        s.route("MemberApply/CallPhoneCode", AccountRoutes::callPhoneCode);
        s.route("MemberApply/RegisterPost", AccountRoutes::registerPost);
        s.route("MemberApply/GetValidateCode", AccountRoutes::validateCode);
        s.route("MemberApply/ForgotPwdByMobilePost", AccountRoutes::forgotPwd);
        s.route("MemberApply/UpIdentityCarInfo", AccountRoutes::upIdentityCarInfo);
        s.route("MemberApply/UserInfoCarVerification", AccountRoutes::userInfoCarVerification);
        s.route("MemberApply/MerchantsDatalist", AccountRoutes::merchantsDatalist);
        s.route("MemberApply/MerchantsCarVerification", AccountRoutes::merchantsCarVerification);
        s.route("MemberApply/UserGetinviteQRCode", AccountRoutes::inviteQRCode);
        s.route("MemberApply/logOutPost", AccountRoutes::logOut);
        s.page("/Contract/", AccountRoutes::contractPage);
        s.page("/Rule/", AccountRoutes::rulePage);
        s.page("/Share/", AccountRoutes::sharePage);
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // ---- version ----

    static Object updateVersion(Req req) {
        String appVersion = req.str("appversion", "");
        String offered = req.server.updateVersion();
        VersionDetails v = new VersionDetails();
        v.errorCode = 0;
        v.message = "";
        v.nowTime = BackendServer.now();
        v.IsStop = req.server.isStop();
        boolean newer = offered != null && compareVersions(appVersion, offered) < 0;
        v.upgrade = newer ? "true" : "false";
        v.Version = offered != null ? offered : appVersion;
        v.isForceUpdate = false;
        if (offered != null) {
            String name = req.server.updateFileName();
            State.StoredFile file = req.state.files.get(name);
            v.DownLoadUrl = req.server.fileUrl(name);
            v.apkName = name;
            v.apkSize = String.format(Locale.US, "%.2fMB", (file == null ? 0 : file.data.length) / 1048576.0);
            v.Description = req.server.updateDescription();
        } else {
            v.DownLoadUrl = "";
            v.Description = "";
        }
        return v;
    }

    /** Compares dotted versions by their numbers: "1.2.10" is newer than "1.2.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- login and registration ----

    static RegisterPostBean memberInfo(Account a) {
        RegisterPostBean b = new RegisterPostBean();
        b.ErrorCode = 0;
        b.AuthToken = a.locked ? "" : a.token;
        b.mobileNo = a.phone;
        b.UserType = a.userType;
        b.IsLock = !a.locked;            // true: normal, false: locked
        b.LockedMessage = a.locked ? "用户被锁定" : "";
        b.Identitystate = a.identityState;
        b.IsAuth = !a.identityState;
        b.IsImei = false;
        return b;
    }

    static Object login(Req req) {
        String phone = req.str("mobile", "");
        String password = Crypt.decrypt(req.str("enPwd"), req.str("iv"));
        Account a = req.state.account(phone);
        if (a == null || !a.password.equals(password)) {
            throw BackendServer.error(400, "手机号或密码错误");
        }
        if (!a.locked) {
            req.state.newToken(a);
        }
        return memberInfo(a);
    }

    static Object isExitPhone(Req req) {
        String phone = req.str("mobile", "");
        if (!isPhone(phone)) {
            return BackendServer.result(2, "手机号格式不正确");
        }
        if (req.state.account(phone) != null) {
            return BackendServer.result(1, "该手机号已注册");
        }
        return BackendServer.result(0, "该手机号可以注册");
    }

    static Object callPhoneCode(Req req) {
        String phone = req.str("mobile", "");
        String type = req.str("SendPhoneCodeType", "");
        CallPhoneCodeBean b = new CallPhoneCodeBean();
        b.phone = phone;
        b.IsValidateMobile = true;
        if (!isPhone(phone)) {
            b.Result = false;
            b.Message = "手机号格式不正确";
            return b;
        }
        boolean exists = req.state.account(phone) != null;
        if (CODE_TYPE_REGISTER.equals(type) && exists) {
            b.Result = false;
            b.Message = "该手机号已注册";
            return b;
        }
        if (!CODE_TYPE_REGISTER.equals(type) && !exists) {
            b.Result = false;
            b.Message = "该手机号未注册";
            return b;
        }
        return sendCode(req.state, phone, CODE_DIGITS, b);
    }

    /** Sends a code unless the phone must still wait; fills Result, Message and WaitOfSecond. */
    static CallPhoneCodeBean sendCode(State state, String phone, int digits, CallPhoneCodeBean b) {
        int left = state.waitLeft(phone);
        if (left > 0) {
            b.Result = false;
            b.WaitOfSecond = left;
            b.Message = "请" + left + "秒后再获取验证码";
            return b;
        }
        state.sendCode(phone, digits);
        b.Result = true;
        b.WaitOfSecond = state.smsWaitSeconds;
        b.Message = "验证码已发送";
        return b;
    }

    static Object registerPost(Req req) {
        String phone = req.str("mobile", "");
        if (!isPhone(phone)) {
            throw BackendServer.error(400, "手机号格式不正确");
        }
        if (req.state.account(phone) != null) {
            throw BackendServer.error(400, "该手机号已注册");
        }
        int userType = req.integer("UserType", -1);
        if (userType != ApiConfig.userTypePerson && userType != ApiConfig.userTypeMerchant) {
            throw BackendServer.error(400, "请选择用户类型");
        }
        String referrer = req.str("Referrer", "");
        if (referrer.length() > 0 && req.state.byInviteCode(referrer) == null) {
            throw BackendServer.error(400, "推荐人邀请码不存在");
        }
        String password = Crypt.decrypt(req.str("enPwd"), req.str("iv"));
        if (password.length() == 0) {
            throw BackendServer.error(400, "密码不能为空");
        }
        String codeError = req.state.useCode(phone, req.str("vcode"));
        if (codeError != null) {
            throw BackendServer.error(400, codeError);
        }
        Account a = req.state.createAccount(phone, password, userType, referrer.length() > 0 ? referrer : null);
        req.state.newToken(a);
        return memberInfo(a);
    }

    // ---- forgotten password ----

    static Object validateCode(Req req) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < IMAGE_CODE_DIGITS; i++) {
            code.append(RANDOM.nextInt(10));
        }
        // a new image code replaces the one this caller had
        String old = req.state.cookieKey(req.cookie());
        if (old != null) {
            req.state.imageCodes.remove(old);
            req.state.files.remove("captcha_" + old + ".png");
        }
        String key = State.randomHex(12);
        req.state.imageCodes.put(key, code.toString());
        String url = req.server.putFile("captcha_" + key + ".png", Images.captcha(code.toString()), "image/png");
        ValidateCodeBean b = new ValidateCodeBean();
        b.errorCode = 0;
        b.message = "获取成功";
        b.Cookie = "ValidateCode=" + key;
        b.data = new ValidateCodeDataBean();
        b.data.CaptchaImg = url;
        b.data.Code = code.toString();
        return b;
    }

    static Object forgotPwd(Req req) {
        String phone = req.str("mobile", "");
        Account a = req.state.account(phone);
        if (a == null) {
            return BackendServer.result(4, "该手机号未注册");
        }
        String imageCode = req.state.imageCodeFor(req.cookie());
        if (imageCode == null || !imageCode.equalsIgnoreCase(req.str("code", ""))) {
            return BackendServer.result(1, "图形验证码错误");
        }
        String password = Crypt.decrypt(req.str("enPwd"), req.str("iv"));
        String confirm = Crypt.decrypt(req.str("enConfirmPwd"), req.str("iv"));
        if (password.length() == 0) {
            return BackendServer.result(3, "密码不能为空");
        }
        if (!password.equals(confirm)) {
            return BackendServer.result(3, "两次输入的密码不一致");
        }
        String codeError = req.state.useCode(phone, req.str("mobileCode"));
        if (codeError != null) {
            return BackendServer.result(2, "短信" + codeError);
        }
        String key = req.state.cookieKey(req.cookie());
        req.state.imageCodes.remove(key);
        req.state.files.remove("captcha_" + key + ".png");
        a.password = password;
        req.state.dropToken(a);
        return BackendServer.result(0, "密码重置成功");
    }

    // ---- identity ----

    static Object upIdentityCarInfo(Req req) {
        Account a = req.requireLogin();
        boolean isLicense = req.bool("IsLicense", false);
        String side = req.str("ImgSide", "");
        String face = req.str("ImgBase64Fase", "");
        String back = req.str("ImgBase64Back", "");
        String base64;
        String which;
        if (isLicense) {
            base64 = face.length() > 0 ? face : back;
            which = "license";
        } else if ("face".equals(side)) {
            base64 = face;
            which = "face";
        } else {
            base64 = back.length() > 0 ? back : face;
            which = "back";
        }
        byte[] image = decodeImage(base64);
        boolean png = image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P';
        String name = "photo_" + a.id + "_" + which + "_" + State.randomHex(4) + (png ? ".png" : ".jpg");
        String url = req.server.putFile(name, image, png ? "image/png" : "image/jpeg");
        UpIdentityCarInfoBean b = new UpIdentityCarInfoBean();
        b.IsLicense = isLicense;
        b.ImgSide = side;
        if (isLicense) {
            b.LicensePhotoURL = url;
        } else if ("face".equals(which)) {
            b.IdCardPhotoAURL = url;
        } else {
            b.IdCardPhotoBURL = url;
        }
        return b;
    }

    static byte[] decodeImage(String base64) {
        if (isEmpty(base64)) {
            throw BackendServer.error(400, "请上传图片");
        }
        String data = base64;
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw BackendServer.error(400, "图片数据无效");
        }
        if (image.length == 0) {
            throw BackendServer.error(400, "图片数据无效");
        }
        return image;
    }

    /** The name of the stored file this URL points at, or null when it is none of them. */
    static String storedName(Req req, String url) {
        if (isEmpty(url)) {
            return null;
        }
        int i = url.indexOf("/files/");
        String name = i < 0 ? url : url.substring(i + "/files/".length());
        return req.state.files.containsKey(name) ? name : null;
    }

    static Object userInfoCarVerification(Req req) {
        Account a = req.requireLogin();
        String name = req.str("UserName", "");
        String idCardNo = req.str("IdCardNo", "");
        String photoA = req.str("IdCardPhotoAURL", "");
        String photoB = req.str("IdCardPhotoBURL", "");
        if (name.length() == 0) {
            return BackendServer.result(1, "请填写真实姓名");
        }
        if (idCardNo.length() == 0) {
            return BackendServer.result(1, "请填写身份证号");
        }
        if (storedName(req, photoA) == null) {
            return BackendServer.result(1, "请上传身份证人像面照片");
        }
        if (storedName(req, photoB) == null) {
            return BackendServer.result(1, "请上传身份证国徽面照片");
        }
        a.userName = name;
        a.idCardNo = idCardNo;
        a.idCardPhotoA = storedName(req, photoA);
        a.idCardPhotoB = storedName(req, photoB);
        a.identityState = true;
        return BackendServer.result(0, "认证成功");
    }

    static Object merchantsDatalist(Req req) {
        MerchantsDatalistBean b = new MerchantsDatalistBean();
        b.Industry = options(req.state.merchantOptions.Industry);
        b.Merproperty = options(req.state.merchantOptions.Merproperty);
        b.Shopway = options(req.state.merchantOptions.Shopway);
        return b;
    }

    static List<IndustryBean> options(List<String> names) {
        List<IndustryBean> list = new ArrayList<IndustryBean>();
        for (String n : names) {
            IndustryBean option = new IndustryBean();
            option.name = n;
            option.isSelect = false;
            list.add(option);
        }
        return list;
    }

    static Object merchantsCarVerification(Req req) {
        Account a = req.requireLogin();
        String[][] required = {
                {"MerchantsName", "请填写商家名称"}, {"Industry", "请选择所属行业"}, {"Attribute", "请选择商户属性"},
                {"Mode", "请选择开店方式"}, {"Province", "请选择所在地区"}, {"City", "请选择所在地区"},
                {"ShopAddress", "请填写详细地址"}, {"License", "请填写营业执照"}, {"UserName", "请填写真实姓名"},
                {"IdCardNo", "请填写身份证号"}};
        for (String[] r : required) {
            if (req.str(r[0], "").length() == 0) {
                return BackendServer.result(1, r[1]);
            }
        }
        int shopAmount = req.integer("ShopAmount", 0);
        if (shopAmount <= 0) {
            return BackendServer.result(1, "请填写授权数量");
        }
        if (storedName(req, req.str("LicensePhotoURL")) == null) {
            return BackendServer.result(1, "请上传营业执照照片");
        }
        if (storedName(req, req.str("IdCardPhotoAURL")) == null) {
            return BackendServer.result(1, "请上传身份证人像面照片");
        }
        if (storedName(req, req.str("IdCardPhotoBURL")) == null) {
            return BackendServer.result(1, "请上传身份证国徽面照片");
        }
        a.merchantsName = req.str("MerchantsName");
        a.industry = req.str("Industry");
        a.attribute = req.str("Attribute");
        a.mode = req.str("Mode");
        a.shopAmount = shopAmount;
        a.province = req.str("Province");
        a.city = req.str("City");
        a.area = req.str("Area", "");
        a.shopAddress = req.str("ShopAddress");
        a.license = req.str("License");
        a.licensePhoto = storedName(req, req.str("LicensePhotoURL"));
        a.userName = req.str("UserName");
        a.idCardNo = req.str("IdCardNo");
        a.idCardPhotoA = storedName(req, req.str("IdCardPhotoAURL"));
        a.idCardPhotoB = storedName(req, req.str("IdCardPhotoBURL"));
        a.identityState = true;
        return BackendServer.result(0, "认证成功");
    }

    // ---- invitations ----

    /** The page a shared invite link opens. */
    static String shareAddress(Req req, String code) {
        return req.server.baseUrl() + "/Share/Register?code=" + code;
    }

    /** The QR image of an invite link, made once per code. */
    static String inviteQr(Req req, String code) {
        String name = "invite_" + code + ".png";
        if (!req.state.files.containsKey(name)) {
            req.server.putFile(name, Images.qr(shareAddress(req, code), 305), "image/png");
        }
        return req.server.fileUrl(name);
    }

    static Object inviteQRCode(Req req) {
        Account a = req.requireLogin();
        int persons = 0;
        int merchants = 0;
        for (Account invited : req.state.referredBy(a)) {
            if (invited.referrer.equalsIgnoreCase(a.perCode)) {
                persons++;
            } else {
                merchants++;
            }
        }
        UserGetinviteQRCodeBean b = new UserGetinviteQRCodeBean();
        b.PerGeneralize = a.perCode;
        b.PerGeneralizeURL = inviteQr(req, a.perCode);
        b.PerShareAddress = shareAddress(req, a.perCode);
        b.PersonalNum = String.valueOf(persons);
        b.MerGeneralize = a.merCode;
        b.MerGeneralizeURL = inviteQr(req, a.merCode);
        b.MerShareAddress = shareAddress(req, a.merCode);
        b.MerchantsNum = String.valueOf(merchants);
        b.ShareLogoImgUrl = req.server.fileUrl("logo.png");
        b.ShareTitle = a.displayName() + "邀请您注册";
        b.ShareInstructions = "注册时填写邀请码即可参与推广活动，推广越多奖励越多。";
        return b;
    }

    static Object logOut(Req req) {
        Account a = req.account();
        if (a != null) {
            req.state.dropToken(a);
        }
        return BackendServer.result(0, "已退出登录");
    }

    // ---- web pages ----

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.6;color:#333}h1{font-size:20px}"
                + "h2{font-size:16px;margin-top:18px}.code{font-size:24px;color:#e8483b;font-weight:bold}</style>"
                + "</head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String contractPage(Req req, String rest) {
        String title = rest.length() > 0 ? rest : "平台服务协议";
        return html(title,
                "<p>欢迎您注册并使用本平台。请您在注册前仔细阅读本协议，注册即表示您已阅读并同意本协议的全部内容。</p>"
                        + "<h2>一、账户</h2><p>您应使用本人手机号注册，并如实填写身份信息；账户仅限本人使用，请妥善保管登录密码与交易密码。</p>"
                        + "<h2>二、推广与奖励</h2><p>您可通过个人或商家邀请码邀请他人注册，奖励按平台公布的活动规则计算并计入您的账户。</p>"
                        + "<h2>三、提现</h2><p>提现须绑定本人银行卡并设置交易密码，提现申请经审核后到账。</p>"
                        + "<h2>四、隐私</h2><p>平台仅为提供服务之目的收集和使用您的信息，未经您同意不会向第三方提供。</p>"
                        + "<h2>五、其他</h2><p>本协议的修改将在平台公布，修改后继续使用即视为接受。</p>");
    }

    static String rulePage(Req req, String rest) {
        return html("推广规则",
                "<h2>一、邀请方式</h2><p>每位用户有个人邀请码和商家邀请码，分享二维码或链接，好友注册时填写邀请码即成为您的推广用户。</p>"
                        + "<h2>二、统计</h2><p>您邀请的用户为一级推广，一级推广用户再邀请的用户为二级推广，注册人数、首投人数等按日统计。</p>"
                        + "<h2>三、奖励</h2><p>推广用户完成首次投资后，按活动规则发放奖励，奖励明细可在单日奖励和每月奖励中查看。</p>");
    }

    static String sharePage(Req req, String rest) {
        String code = req.str("code", "");
        Account a = req.state.byInviteCode(code);
        if (!"Register".equalsIgnoreCase(rest) || a == null) {
            throw BackendServer.error(404, "Not Found");
        }
        String kind = code.equalsIgnoreCase(a.merCode) ? "商家" : "个人";
        return html("邀请注册",
                "<p>" + escape(a.displayName()) + "邀请您以" + kind + "身份注册。</p>"
                        + "<p>下载并打开应用，注册时填写邀请码：</p><p class=\"code\">" + escape(code) + "</p>");
    }
}

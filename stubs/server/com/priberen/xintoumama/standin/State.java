/*
 * Stands in for the app's backend (see BackendServer): everything the server keeps, in memory.
 * A new State is read from seed.json (on the class path beside this class) at every start; what
 * the screens create (accounts, tokens, codes, photos, cards, …) is added here. Handlers run one
 * at a time (the server synchronizes on the State), so plain collections do.
 */
package com.priberen.xintoumama.standin;

import com.google.gson.Gson;
import com.priberen.xintoumama.config.ApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    /** An SMS code sent to a phone. */
    public static class SentCode {
        public final String code;
        public final long sentAt;
        public final long expiresAt;

        SentCode(String code, long sentAt, long expiresAt) {
            this.code = code;
            this.sentAt = sentAt;
            this.expiresAt = expiresAt;
        }
    }

    /** A file served under /files/<name>. */
    public static class StoredFile {
        public final byte[] data;
        public final String contentType;

        public StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /** An activity (HomePageBean, ActivityDetailsShareBean). Images are file names under /files/. */
    public static class ActivityItem {
        public int id;
        public String name;
        public String desc;
        public double investAmount;
        public String rewardDesc;
        /** The poster's colour, "#RRGGBB". */
        public String color;
        public String poster;
        public String stickers;
        public String pendulum;
    }

    public static class Bank {
        public int id;
        public String name;
    }

    /** The option lists of the merchant form (MerchantsDatalistBean). */
    public static class MerchantOptions {
        public List<String> Industry = new ArrayList<String>();
        public List<String> Merproperty = new ArrayList<String>();
        public List<String> Shopway = new ArrayList<String>();
    }

    /** A code a member shows to be scanned: kind "material" (a gift) or "coupon" (a deduction). */
    public static class RedeemCode {
        public String code;
        public String kind;
        /** The member's phone. */
        public String phone;
        public String giftName;
        public double giftMoney;
        public boolean used;
    }

    /** The layout of seed.json. */
    static class Seed {
        List<Bank> banks;
        MerchantOptions merchantOptions;
        List<ActivityItem> activities;
        List<Account> accounts;
        List<RedeemCode> redeemCodes;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by phone, in registration order. */
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Accounts by their current AuthToken. */
    public final Map<String, Account> tokens = new HashMap<String, Account>();
    /** The last SMS code sent to each phone. */
    public final Map<String, SentCode> codes = new HashMap<String, SentCode>();
    /** Image codes by the cookie value handed out with them. */
    public final Map<String, String> imageCodes = new HashMap<String, String>();
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    public final List<ActivityItem> activities = new ArrayList<ActivityItem>();
    public final List<Bank> banks = new ArrayList<Bank>();
    /** The codes that can be scanned, by code. */
    public final Map<String, RedeemCode> redeemCodes = new HashMap<String, RedeemCode>();
    public MerchantOptions merchantOptions = new MerchantOptions();

    /** Seconds before the same phone may get another SMS code (the screens count it down). */
    public int smsWaitSeconds = 60;
    /** How long an SMS code stays valid. */
    public int codeValidMinutes = 10;

    private int nextId = 1;
    private int nextCardId = 1;

    /** A fresh state from seed.json. */
    public static State fromSeed() throws IOException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found on the class path beside " + State.class.getName());
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        State state = new State();
        state.load(seed);
        return state;
    }

    private void load(Seed seed) {
        if (seed.banks != null) {
            banks.addAll(seed.banks);
        }
        if (seed.merchantOptions != null) {
            merchantOptions = seed.merchantOptions;
        }
        files.put("avatar.png", new StoredFile(Images.avatar(), "image/png"));
        files.put("logo.png", new StoredFile(Images.logo(), "image/png"));
        if (seed.activities != null) {
            for (ActivityItem a : seed.activities) {
                int rgb = Integer.parseInt(a.color.substring(1), 16);
                a.poster = "poster_" + a.id + ".png";
                a.stickers = "stickers_" + a.id + ".png";
                a.pendulum = "pendulum_" + a.id + ".png";
                files.put(a.poster, new StoredFile(Images.poster(rgb, 600, 300), "image/png"));
                files.put(a.stickers, new StoredFile(Images.poster(rgb ^ 0x3f3f3f, 300, 300), "image/png"));
                files.put(a.pendulum, new StoredFile(Images.poster(rgb ^ 0x7f0000, 240, 360), "image/png"));
                activities.add(a);
            }
        }
        if (seed.redeemCodes != null) {
            for (RedeemCode c : seed.redeemCodes) {
                redeemCodes.put(c.code, c);
            }
        }
        if (seed.accounts != null) {
            for (Account a : seed.accounts) {
                if (a.id >= nextId) {
                    nextId = a.id + 1;
                }
                fill(a);
                seedPhoto(a.idCardPhotoA, 0x5d7fa3);
                seedPhoto(a.idCardPhotoB, 0x7a8f5d);
                seedPhoto(a.licensePhoto, 0xa3835d);
                accounts.put(a.phone, a);
            }
        }
    }

    /** A placeholder picture for a photo file the seed names. */
    private void seedPhoto(String name, int rgb) {
        if (name != null && name.length() > 0 && !files.containsKey(name)) {
            files.put(name, new StoredFile(Images.poster(rgb, 500, 330), "image/png"));
        }
    }

    /** Sets what the seed leaves implicit: codes, dates, ids, lists. */
    private void fill(Account a) {
        a.perCode = "P" + (100000 + a.id);
        a.merCode = "M" + (100000 + a.id);
        a.registerDate = dateOf(a.registerDay, "09:30:00");
        if (a.firstInvestDay != null) {
            a.firstInvestDate = dateOf(a.firstInvestDay, "14:00:00");
        }
        if (a.cards == null) a.cards = new ArrayList<Account.Card>();
        if (a.withdrawals == null) a.withdrawals = new ArrayList<Account.Withdrawal>();
        if (a.capitalRecords == null) a.capitalRecords = new ArrayList<Account.CapitalRecord>();
        if (a.rewards == null) a.rewards = new ArrayList<Account.RewardRow>();
        if (a.giftOrders == null) a.giftOrders = new ArrayList<Account.GiftOrder>();
        if (a.logistics == null) a.logistics = new ArrayList<Account.Logistics>();
        for (Account.Card c : a.cards) {
            c.id = nextCardId();
        }
        List<Account.Dated> dated = new ArrayList<Account.Dated>(a.withdrawals);
        dated.addAll(a.capitalRecords);
        dated.addAll(a.rewards);
        dated.addAll(a.giftOrders);
        for (Account.Dated d : dated) {
            d.date = dateOf(d.day, d.time);
        }
    }

    // ---- accounts ----

    public Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    public Account byToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        return tokens.get(token);
    }

    /** The account whose invite code (personal or merchant, any case) this is, or null. */
    public Account byInviteCode(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (code.equalsIgnoreCase(a.perCode) || code.equalsIgnoreCase(a.merCode)) {
                return a;
            }
        }
        return null;
    }

    /** Who invited this account, or null. */
    public Account referrerOf(Account a) {
        return byInviteCode(a.referrer);
    }

    /** The accounts registered with one of a's invite codes. */
    public List<Account> referredBy(Account a) {
        List<Account> list = new ArrayList<Account>();
        for (Account b : accounts.values()) {
            if (b.referrer != null && (b.referrer.equalsIgnoreCase(a.perCode) || b.referrer.equalsIgnoreCase(a.merCode))) {
                list.add(b);
            }
        }
        return list;
    }

    /** A new account registered now. */
    public Account createAccount(String phone, String password, int userType, String referrer) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.password = password;
        a.userType = userType;
        a.userIdentity = userType == ApiConfig.userTypeMerchant ? 4 : 0;
        a.referrer = referrer;
        fill(a);
        a.registerDate = BackendServer.now();
        accounts.put(phone, a);
        return a;
    }

    /** Gives the account a new token (the old one stops working). */
    public String newToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
        }
        a.token = randomHex(16);
        tokens.put(a.token, a);
        return a.token;
    }

    public void dropToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
            a.token = null;
        }
    }

    public int nextCardId() {
        return nextCardId++;
    }

    // ---- codes ----

    /** Sends (prints) a new SMS code of that many digits to the phone and keeps it. */
    public String sendCode(String phone, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        long now = System.currentTimeMillis();
        codes.put(phone, new SentCode(code.toString(), now, now + codeValidMinutes * 60000L));
        BackendServer.sms(phone, code.toString());
        return code.toString();
    }

    /** Seconds the phone must still wait for another code, 0 if none. */
    public int waitLeft(String phone) {
        SentCode c = codes.get(phone);
        if (c == null) {
            return 0;
        }
        long left = c.sentAt + smsWaitSeconds * 1000L - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /** The last code sent to the phone (for tests), or null. */
    public String lastCode(String phone) {
        SentCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /**
     * Checks a code the user typed against the one sent to the phone: null if it matches (and
     * then it is used up), else the message to show.
     */
    public String useCode(String phone, String typed) {
        SentCode c = codes.get(phone);
        if (c == null || typed == null || !c.code.equals(typed.trim())) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            return "验证码已过期，请重新获取";
        }
        codes.remove(phone);
        return null;
    }

    /** The image code that belongs to a Cookie header, or null. */
    public String imageCodeFor(String cookieHeader) {
        String key = cookieKey(cookieHeader);
        return key == null ? null : imageCodes.get(key);
    }

    /** The image-code cookie's value found in a Cookie header, or null. */
    public String cookieKey(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            String value = eq < 0 ? p : p.substring(eq + 1).trim();
            if (imageCodes.containsKey(value)) {
                return value;
            }
        }
        return null;
    }

    // ---- dates ----

    /** Today plus the offset in days, at that time of day ("HH:mm:ss", default 10:00:00). */
    public static String dateOf(int dayOffset, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + (time == null ? "10:00:00" : time);
    }

    /**
     * Parses a date the app sends or the server keeps: "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd",
     * "yyyy-MM-dd", "yyyy/MM", "yyyy-MM". Null for empty or unreadable text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.length() == 0) {
            return null;
        }
        String[] patterns = {BackendServer.DATE_TIME, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyy-MM-dd", "yyyy/MM", "yyyy-MM"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            try {
                return f.parse(t);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

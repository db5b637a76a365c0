/*
 * Loads a list of partner merchants from JSON and answers lookups against it by domain and
 * checkout URL. Parser reads the JSON string saved in shared preferences under "allstoresjson", or
 * the bundled raw resource when that is empty, and fills partnersList with one AllPartnersModel
 * per merchant. Every query method scans partnersList in order, so all of them see an empty list
 * until Parser has run on the same instance. While parsing, per-merchant values are collected in
 * static fields that all instances share. readFromFile and Parser read preferences and the raw
 * resource, not the file that writeToFile writes.
 */
package com.obdarex.perkmobile.handlers;

import android.content.Context;
import android.os.RemoteException;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.models.AllPartnersModel;
import com.obdarex.perkmobile.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonHandler {
    /**
     * Name of the private app file that writeToFile replaces; it is public and non-final, so a
     * caller can change it before writing.
     */
    public String                     FILENAME            = "perkdata.txt";
    /**
     * Reused by getAutoSuggestion, which clears and refills this same list object on every call.
     */
    ArrayList<AllPartnersModel>       suggestionList      = new ArrayList<AllPartnersModel>();
    /**
     * Filled only by Parser, which appends without clearing it first; the lookups below scan it in
     * order, so the first matching merchant wins.
     */
    public ArrayList<AllPartnersModel> partnersList       = new ArrayList<AllPartnersModel>();
    Context                           con;

    /**
     * Static scratch fields: Parser overwrites them for each merchant, and because they are static
     * every JsonHandler instance shares them.
     */
    static JSONObject                allMerchantsDetail;
    static String                    merchantID          = "";
    static String                    fmtc_merchantID     = "";
    static String                    status              = "";
    static String                    name                = "";
    static String                    tld                 = "";
    static String                    affiliateURL        = "";
    static String                    is_featured         = "";
    static String                    merchant_checkoutURL = "";
    static String                    merchantCategory    = "";
    static String                    logo                = "";
    static String                    pointsperDollar     = "";
    static String                    couponcount         = "";
    static String                    mobile              = "";
    static String                    tablet              = "";
    static String                    key                 = "";
    static String                    payout              = "";

    public JsonHandler(Context con) {
        this.con = con;
        // readFromFile and Parser read Utils.sharedPreferences directly, so the preferences are
        // set up here with this context when they are not yet available.
        if (Utils.sharedPreferences == null) {
            Utils.setContext(con, false);
        }
    }

    //***********************
    // writing data to cache
    //***********************
    public void writeToFile(String data) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file; an IOException is dropped, so
            // the caller never learns that a write failed.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(con.openFileOutput(FILENAME, con.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (java.io.IOException e) {
        }
    }

    //********************************
    // reading data from cache
    //********************************
    public String readFromFile() {
        String data = "";
        try {
            // Saved preference JSON wins, and only an empty or absent value falls back to the raw
            // resource. Any exception, including one from readRawFile, is swallowed and data is
            // returned as it stood at that point.
            data = Utils.sharedPreferences.getString("allstoresjson", "");
            if (data.equals("")) {
                data = readRawFile();
            }
        } catch (Exception e) {
        }
        return data;
    }

    //***********************************
    // reading data from raw json file
    //***********************************
    public String readRawFile() throws RemoteException {
        // Returns null only when the resource stream is null; if reading fails partway, the lines
        // read so far are still returned.
        InputStream is = con.getResources().openRawResource(R.raw.json);
        String jsonString = null;
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Blank lines are dropped along with comment lines, and each kept line gets a
                // trailing newline, so the JSON text is rebuilt line for line.
                while ((line = reader.readLine()) != null) {
                    // Slashes denote comments in text files
                    if ((line.length() > 0) && (!line.startsWith("//"))) {
                        sb.append(line).append("\n");
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    // Runs even after a read failure, and closing the stream also ends the reader
                    // wrapped around it.
                    is.close();
                } catch (IOException e) {
                }
            }
            jsonString = sb.toString();
        }

        return jsonString;
    }

    //**********************
    // parsing json data
    //**********************
    @JsonIgnoreProperties(ignoreUnknown = true)
    public ArrayList<AllPartnersModel> Parser() {
        JsonFactory jfactory = new JsonFactory();
        /** parse json data */
        JsonParser jParser = null;
        try {
            //*************************
            // reading json data
            //*************************
            String data = Utils.sharedPreferences.getString("allstoresjson", "");
            // Uses the same source order as readFromFile: non-empty preference JSON first,
            // otherwise the raw resource, which is streamed straight into the parser.
            if (data.equals("")) {
                jParser = jfactory.createParser(con.getResources().openRawResource(R.raw.json));
            } else {
                jParser = jfactory.createParser(data);
            }

            // For a top-level object whose values are flat merchant objects, the first pass reads
            // the root's opening brace and the first key, and the inner loop's first step lands on
            // the merchant's opening brace. Later passes read the next key and its opening brace.
            // The loop ends on the root's closing brace.
            while (jParser.nextToken() != JsonToken.END_OBJECT) {
                jParser.nextToken();// -------this moves next gives value only once
                // each merchant starts from empty fields, not from the previous merchant's
                status = name = tld = affiliateURL = is_featured = merchant_checkoutURL = logo = pointsperDollar = mobile = tablet = "";
                // A merchant with no payoutType keeps this default.
                payout = "Commission";

                // Ends at the first closing brace, so each merchant is read as a flat object and a
                // nested object would end it early. Names not listed below are passed over one
                // token at a time.
                while (jParser.nextToken() != JsonToken.END_OBJECT) {
                    String fieldname = jParser.getCurrentName();
                    if (fieldname != null) {
                        // Each match moves one token on to the value and takes its text; names
                        // match exactly and case-sensitively, so "affiliateurl" is read but
                        // "affiliateURL" is not.
                        if ("name".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                name = jParser.getText();
                            } else {
                                name = "";
                            }
                        }
                        if ("tld".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                tld = jParser.getText();
                            } else {
                                tld = "";
                            }
                        }
                        if ("payoutType".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                payout = jParser.getText();
                            } else {
                                payout = "Commission";
                            }
                        }
                        if ("affiliateurl".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                affiliateURL = jParser.getText();
                            } else {
                                affiliateURL = "";
                            }
                        }
                        if ("logo".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                logo = jParser.getText();
                            } else {
                                logo = "";
                            }
                        }
                        if ("pointsperdollar".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                pointsperDollar = jParser.getText();
                            } else {
                                pointsperDollar = "";
                            }
                        }

                        if ("is_featured".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                is_featured = jParser.getText();
                            } else {
                                is_featured = "";
                            }
                        }
                        if ("merchant_checkouturl".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                merchant_checkoutURL = jParser.getText();
                            } else {
                                merchant_checkoutURL = "";
                            }
                        }
                        if ("status".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                status = jParser.getText();
                            } else {
                                status = "";
                            }
                        }
                        if ("mobile".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                mobile = jParser.getText();
                            } else {
                                mobile = "";
                            }
                        }
                        if ("tablet".equals(fieldname)) {
                            jParser.nextToken();
                            if (jParser.getText() != null) {
                                tablet = jParser.getText();
                            } else {
                                tablet = "";
                            }
                        }
                    }
                }
                // the merchant ends at its closing brace; one with a bad number is left out
                try {
                    // All four numeric fields must parse as integers. A merchant with no "mobile"
                    // key keeps "" and is skipped, and so is one with "pointsperdollar": "2.5".
                    partnersList.add(new AllPartnersModel(status, name, tld, affiliateURL, Integer.parseInt(is_featured), merchant_checkoutURL, logo, Integer.parseInt(pointsperDollar), Integer.parseInt(mobile),
                            Integer.parseInt(tablet),payout));
                } catch (NumberFormatException e) {
                }
            }

            // Any exception, such as malformed JSON, jumps past this point and ends parsing, and
            // the merchants added so far stay in partnersList.
            jParser.close();
        } catch (Exception E) {
            E.printStackTrace();
        }

        // Returns the field itself, so the caller shares the list that the lookups use; a second
        // call on the same instance appends every merchant again.
        return partnersList;
    }

    //**********************************************
    //function to check whether tld is merchant or not
    //**********************************************
    public String tldCheck(String urlBottom) {
        if (partnersList.size() > 0) {
            for (int j = 0; j < partnersList.size(); j++) {
                // The first entry whose TLD equals urlBottom exactly and has at least one flag set
                // decides the result; an entry with both flags 0 is passed over. Example: mobile 1
                // with tablet 0 gives "mobile", and no such entry gives "".
                if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getTablet() == 1 && partnersList.get(j).getMobile() == 1) {
                    return "mobtab";
                } else if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getMobile() == 1) {
                    return "mobile";
                } else if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getTablet() == 1) {
                    return "tablet";
                }
            }
        }
        return "";
    }
    
    //**********************************************
    //function to check whether checkout url is merchant or not
    //**********************************************
    public boolean checkoutUrlCheck(String urlBottom) {
        boolean tldCheck = false;
        for (int j = 0; j < partnersList.size(); j++) {
            String all_partner_url = partnersList.get(j).getMerchantCheckoutURL();

            if (all_partner_url.contains("http://")) {
                all_partner_url = all_partner_url.replace("http://", "");
            }
            if (all_partner_url.contains("https://")) {
                all_partner_url = all_partner_url.replace("https://", "");
            }
            if (all_partner_url.contains("www.")) {
                all_partner_url = all_partner_url.replace("www.", "");
            }
            
           if(urlBottom.contains("https://")){urlBottom = urlBottom.replace("https://","");}
           if(urlBottom.contains("http://")){urlBottom = urlBottom.replace("http://","");}
           if(urlBottom.contains("www.")){urlBottom = urlBottom.replace("www.","");}
            
            if (urlBottom.contains(all_partner_url) && urlBottom.length() > 4 && all_partner_url.length() >4) {
                tldCheck = true;
                break;
            }
        }
        return tldCheck;
    }

    //*******************
    // auto suggestion
    //*******************
    public ArrayList<AllPartnersModel> getAutoSuggestion(boolean isMob) {
        // Because the shared field is cleared and refilled, a list returned by an earlier call
        // changes on the next call.
        suggestionList.clear();
        try {
            int mob = 0, tab = 0;
            for (int i = 0; i < partnersList.size(); i++) {
                AllPartnersModel model = partnersList.get(i);
                mob = model.getMobile();
                tab = model.getTablet();
                // isMob keeps mobile entries; otherwise tablet entries are kept, in partnersList
                // order.
                if (isMob) {
                    if (mob == 1) {
                        suggestionList.add(model);
                    }

                } else {
                    if (tab == 1) {
                        suggestionList.add(model);
                    }

                }

            }
        } catch (Exception e) {
        }

        return suggestionList;
    }

    //*******************
    // getting merchant count
    //*******************
    public int getMerchantCount() {
        // Zero until Parser has run on this instance.
        return partnersList.size();
    }

    //***********************
    // all merchants details
    //*********************
    public List<String> getAllMobileTld() {
        // Flags are compared with exactly 1 here and with 0 in the non- lists below, so a merchant
        // whose flag is 2 appears in neither list.
        List<String> allMobileTld = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getMobile() == 1) {
                allMobileTld.add(partnersList.get(i).getTLD());
            }
        }
        return allMobileTld;
    }

    public List<String> getAllTabletTld() {
        List<String> allTabletTld = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getTablet() == 1) {
                allTabletTld.add(partnersList.get(i).getTLD());
            }
        }
        return allTabletTld;
    }

    public List<String> getAllNonMobileTld() {
        List<String> otherMobileTld = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getMobile() == 0) {
                otherMobileTld.add(partnersList.get(i).getTLD());
            }
        }
        return otherMobileTld;
    }

    public List<String> getAllNonTabletTld() {
        List<String> otherTabletTld = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getTablet() == 0) {
                otherTabletTld.add(partnersList.get(i).getTLD());
            }
        }
        return otherTabletTld;
    }

    /**
     * Checkout URLs are returned as stored, without the scheme stripping done in checkoutUrlCheck.
     */
    public List<String> getAllMobileCheckout() {
        List<String> allMobileCheckout = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getMobile() == 1) {
                allMobileCheckout.add(partnersList.get(i).getMerchantCheckoutURL());
            }
        }
        return allMobileCheckout;
    }

    public List<String> getAllTabletCheckout() {
        List<String> allTabletCheckout = new ArrayList<String>();
        for (int i = 0; i < partnersList.size(); i++) {
            if (partnersList.get(i).getTablet() == 1) {
                allTabletCheckout.add(partnersList.get(i).getMerchantCheckoutURL());
            }
        }
        return allTabletCheckout;
    }

    //***********
    // check
    //**************
    public boolean checkMerchantTld(String tldCheckName) {
        boolean tldCheck = false;
        for (int j = 0; j < partnersList.size(); j++) {
            // Exact TLD match, regardless of the mobile and tablet flags.
            if (partnersList.get(j).getTLD().equals(tldCheckName)) {
                tldCheck = true;
                break;
            }
        }
        return tldCheck;
    }

    /**
     * Builds a new model from the logo, points per dollar, checkout URL and payout type of the
     * first mobile-enabled entry with exactly this TLD; returns null when there is none.
     */
    public AllPartnersModel getMerchantObject_Mobile(String urlBottom) {
        for (int j = 0; j < partnersList.size(); j++) {
            if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getMobile() == 1) {
                return new AllPartnersModel(partnersList.get(j).getLogo(), partnersList.get(j).getpointsperDollar(), partnersList.get(j).getMerchantCheckoutURL(), partnersList.get(j).getpayoutType());
            }
        }
        return null;
    }
    
    /**
     * Same as the mobile lookup, but keyed on the tablet flag.
     */
    public AllPartnersModel getMerchantObject_Tablet(String urlBottom) {
        for (int j = 0; j < partnersList.size(); j++) {
            if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getTablet() == 1) {
                return new AllPartnersModel(partnersList.get(j).getLogo(), partnersList.get(j).getpointsperDollar(), partnersList.get(j).getMerchantCheckoutURL(), partnersList.get(j).getpayoutType());
            }
        }
        return null;
    }
    
    /**
     * Mirrors the lookups above for entries whose flag is exactly 0; returns null when none match.
     */
    public AllPartnersModel getNonMerchantObject_Mobile(String urlBottom) {
        for (int j = 0; j < partnersList.size(); j++) {
            if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getMobile() == 0) {
                return new AllPartnersModel(partnersList.get(j).getLogo(), partnersList.get(j).getpointsperDollar(), partnersList.get(j).getMerchantCheckoutURL(), partnersList.get(j).getpayoutType());
            }
        }
        return null;
    }
    
    public AllPartnersModel getNonMerchantObject_Tablet(String urlBottom) {
        for (int j = 0; j < partnersList.size(); j++) {
            if (partnersList.get(j).getTLD().equals(urlBottom) && partnersList.get(j).getTablet() == 0) {
                return new AllPartnersModel(partnersList.get(j).getLogo(), partnersList.get(j).getpointsperDollar(), partnersList.get(j).getMerchantCheckoutURL(), partnersList.get(j).getpayoutType());
            }
        }
        return null;
    }
    
}

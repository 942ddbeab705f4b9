package com.galretia.ads;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The MedAdSpec object which defines configurable parameters of an ad.
 */
public class MedAdSpec implements AdSpec {

  /**
   * Pre-defined ad formats.
   */
  public enum AdFormat {
    /**
     * Each format pairs the code sent as "ad_format" with the pixel size reported by getWidth and
     * getHeight.
     */
    FORMAT_320x50("320x50_mb", 320, 50),
    FORMAT_300x250("300x250_as", 300, 250);

    private String mFormatString;
    private int mWidth;
    private int mHeight;

    private AdFormat(String formatString, int width, int height) {
      this.mFormatString = formatString;
      this.mWidth = width;
      this.mHeight = height;
    }

    public String getFormatString() {
      return mFormatString;
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
  }

  /**
   * Types of ads that can be served.
   */
  public enum AdType {
    /**
     * The type name, not the constant name, is what goes out as "ad_type".
     */
    TEXT("text"),
    IMAGE("image"),
    TEXT_IMAGE("text_image");

    private String mTypeName;

    private AdType(String typeName) {
      this.mTypeName = typeName;
    }

    private String getTypeName() {
      return mTypeName;
    }
  }

  /**
   * Valid directions for expanding the ad WebView.
   */
  public enum ExpandDirection {
    /**
     * The one-letter code is sent as the "xdir" parameter.
     */
    TOP("t"),
    BOTTOM("b");

    private String mFormatString;

    private ExpandDirection(String directionString) {
      this.mFormatString = directionString;
    }

    String getFormatString() {
      return mFormatString;
    }
  }

  /**
   * Sent unchanged as the "platform" value by both parameter builders.
   */
  private static String PLATFORM = "Android";

  private String mClientId;
  private String mObjectId;
  private String mObjectType;
  private AdType mAdType;
  private boolean mAdTestEnabled;
  private AdFormat mFormat;

  private String mSex;
  private String mAge;
  private String mProfession;
  private String mLocation;
  private String mAlternateAdUrl;
  private String mAlternateColor;
  private String mColorBackground;
  private String mColorBorder;
  private String mColorLink;
  private String mColorText;
  private String mColorUrl;
  private String mWebEquivalentUrl;
  private ExpandDirection mExpandDirection;

  /**
   * Constructs a MedAdSpec object which defines configurable parameters of
   * an ad.
   *
   * @param client_id This client ad unit id
   */
  public MedAdSpec(String client_id) {
    // The client id is the one field that must be set, so the constructor rejects null and empty
    // values up front.
    checkNotNullOrEmpty(client_id, "ClientId");
    mClientId = client_id;
    // Test mode starts on; callers must turn it off for "ad_test=off" to be sent.
    mAdTestEnabled = true;

    // Applies the default settings.
    mFormat = AdFormat.FORMAT_320x50;
  }

  @Override
  public String generateParameters() {
    // Builds a query string that starts with "?", so it is meant to be appended to a URL with no
    // query of its own. For example, client "abc" with no object fields set and an English locale
    // gives
    // "?client_id=abc&obj_id=null&obj_type=null&platform=Android&language=en&ad_format=320x50_mb".
    StringBuffer query = new StringBuffer();
    query.append("?client_id=" + Uri.encode(mClientId))
        .append("&obj_id=" + Uri.encode(mObjectId))
        .append("&obj_type=" + Uri.encode(mObjectType))
        .append("&platform=" + PLATFORM)
        .append("&language=" + Locale.getDefault().getLanguage().trim().toLowerCase());
    // Optional fields are appended only when set; the caller's values are percent-encoded (a null
    // object id or type still reads "null").
    if (mAdType != null) query.append("&ad_type=" + mAdType.getTypeName());
    if (mFormat != null) query.append("&ad_format=" + mFormat.getFormatString());
    if (mSex != null) query.append("&sex=" + Uri.encode(mSex));
    if (mAge != null) query.append("&age=" + Uri.encode(mAge));
    if (mProfession != null) query.append("&profession=" + Uri.encode(mProfession));
    if (mLocation != null) query.append("&location=" + Uri.encode(mLocation));

    return query.toString();
  }

  @Override
  public List<Parameter> generateParameters(Context context) {
    // The first five parameters are always present, even when object id or type is null; the rest
    // appear only when set.
    List<Parameter> parameters = new ArrayList<Parameter>();
    parameters.add(new Parameter("client_id", mClientId));
    parameters.add(new Parameter("obj_id", mObjectId));
    parameters.add(new Parameter("obj_type", mObjectType));
    parameters.add(new Parameter("platform", PLATFORM));
    // The language comes from the device default locale at call time, so it follows locale changes
    // between calls.
    parameters.add(new Parameter("language", 
        Locale.getDefault().getLanguage().trim().toLowerCase()));
    if (mAdType != null) parameters.add(new Parameter("ad_type", mAdType.getTypeName()));
    if (mFormat != null) parameters.add(new Parameter("ad_format", mFormat.getFormatString()));
    if (mSex != null) parameters.add(new Parameter("sex", mSex));
    if (mAge != null) parameters.add(new Parameter("age", mAge));
    if (mProfession != null) parameters.add(new Parameter("profession", mProfession));
    if (mLocation != null) parameters.add(new Parameter("location", mLocation));
    // Only the off state is sent; test mode is signalled by the absence of "ad_test".
    if (!mAdTestEnabled) parameters.add(new Parameter("ad_test", "off"));
    if (mAlternateAdUrl != null) parameters.add(new Parameter("alternate_ad_url", mAlternateAdUrl));
    if (mAlternateColor != null) parameters.add(new Parameter("alt_color", mAlternateColor));
    if (mColorBackground != null) parameters.add(new Parameter("color_bg", mColorBackground));
    if (mColorBorder != null) parameters.add(new Parameter("color_border", mColorBorder));
    if (mColorLink != null) parameters.add(new Parameter("color_link", mColorLink));
    if (mColorText != null) parameters.add(new Parameter("color_text", mColorText));
    if (mColorUrl != null) parameters.add(new Parameter("color_url", mColorUrl));
    if (mWebEquivalentUrl != null) parameters.add(new Parameter("url", mWebEquivalentUrl));
    if (mExpandDirection != null) parameters.add(new Parameter("xdir", mExpandDirection.getFormatString()));

    return parameters;
  }

  @Override
  public boolean getDebugMode () {
    return mAdTestEnabled;
  }

  @Override
  public int getWidth() { return getAdFormat().getWidth(); }

  @Override
  public int getHeight() { return getAdFormat().getHeight(); }

  /*
   * (non-Javadoc)
   * @see com.galretia.ads.AdSpec#getAdUrl()
   */
  @Override
  public String getAdUrl() {
    return "http://www.gstatic.com/mobile/ads/safma_load_ads.js";
  }

  /**
   * Gets the client id of this ad unit.
   */
  public String getClientId() {
    return mClientId;
  }

  /**
   * Sets the client id of this ad unit.
   */
  public MedAdSpec setClientId(String client_id) {
    // Unlike the other setters, this one rejects null too, keeping the client id always set.
    checkNotNullOrEmpty(client_id, "ClientId");
    mClientId = client_id;
    return this;
  }

  /**
   * Gets the object id of the parent page this ad unit resides.
   */
  public String getObjectId() {
    return mObjectId;
  }

  /**
   * Sets the object id of the parent page this ad unit resides.
   */
  public MedAdSpec setObjectId(String object_id) {
    // Null is rejected here, though the field itself stays null until this setter is called.
    checkNotNullOrEmpty(object_id, "ObjectId");
    mObjectId = object_id;
    return this;
  }

  /**
   * Gets the object type of the parent page this ad unit resides.
   */
  public String getObjectType() {
    return mObjectType;
  }

  /**
   * Sets the object type of the parent page this ad unit resides.
   */
  public MedAdSpec setObjectType(String object_type) {
    // Null is allowed and clears the value; only an empty string is rejected.
    checkNotEmpty(object_type, "ObjectType");
    mObjectType = object_type;
    return this;
  }

  /**
   * Returns true if the ad test is enabled. Otherwise, returns false.
   */
  public boolean getAdTestEnabled() {
    return mAdTestEnabled;
  }

  /**
   * Enables/Disables the test for the ad unit.
   */
  public MedAdSpec setAdTestEnabled(boolean ad_test) {
    mAdTestEnabled = ad_test;
    return this;
  }

  /**
   * Gets the type of the ad served. Returns null if not set.
   */
  public AdType getAdType() {
    return mAdType;
  }

  /**
   * Sets the type of the ad served.
   */
  public MedAdSpec setAdType(AdType ad_type) {
    mAdType = ad_type;
    return this;
  }

  /**
   * Gets the format of the ad. Returns the default format if not set.
   */
  public AdFormat getAdFormat() {
    // A null format is sent as no "ad_format" parameter but sized as the default 320x50.
    return (mFormat == null) ? AdFormat.FORMAT_320x50 : mFormat;
  }

  /**
   * Sets the format of the ad.
   */
  public MedAdSpec setAdFormat(AdFormat ad_format) {
    // Null is accepted; see getAdFormat for how a null format is treated.
    mFormat = ad_format;
    return this;
  }

  /**
   * Gets the profession of the user. Returns "-1" if not set.
   */
  public String getProfession() {
    // The "-1" fallback applies only to this getter; an unset profession is omitted from the
    // generated parameters.
    return (mProfession == null) ? "-1" : mProfession;
  }

  /**
   * Sets the profession of the user.
   */
  public MedAdSpec setProfession(String profession) {
    // No validation: null clears the value and an empty string is stored and sent as is.
    mProfession = profession;
    return this;
  }

  /**
   * Gets the location of the user. Returns "-1" if not set.
   */
  public String getLocation() {
    // The "-1" fallback applies only to this getter; an unset location is omitted from the
    // generated parameters.
    return (mLocation == null) ? "-1" : mLocation;
  }

  /**
   * Sets the location of the user.
   */
  public MedAdSpec setLocation(String location) {
    // No validation: null clears the value and an empty string is stored and sent as is.
    mLocation = location;
    return this;
  }

  /**
   * Gets the alternate ad url.
   */
  public String getAlternateAdUrl() {
    return mAlternateAdUrl;
  }

  /**
   * Sets the alternate ad url.
   */
  public MedAdSpec setAlternateAdUrl(String alternate_ad_url) {
    // Null clears the URL; an empty string throws IllegalArgumentException.
    checkNotEmpty(alternate_ad_url, "AlternateAdUrl");
    mAlternateAdUrl = alternate_ad_url;
    return this;
  }

  /**
   * Gets the assigned alternate color of the ad unit.
   */
  public String getAlternateColor() {
    return mAlternateColor;
  }

  /**
   * Sets the alternate color of the ad unit.
   */
  public MedAdSpec setAlternateColor(String alt_color) {
    checkNotEmpty(alt_color, "AlternateColor");
    mAlternateColor = alt_color;
    return this;
  }

  /**
   * Gets the assigned color of the ad unit's background.
   */
  public String getColorBackground() {
    return mColorBackground;
  }

  /**
   * Sets the customized color of the ad unit's background.
   */
  public MedAdSpec setColorBackground(String color_background) {
    checkNotEmpty(color_background, "ColorBackground");
    mColorBackground = color_background;
    return this;
  }

  /**
   * Gets the assigned color of the ad unit's border.
   */
  public String getColorBorder() {
    return mColorBorder;
  }

  /**
   * Sets the customized color of the ad unit's border.
   */
  public MedAdSpec setColorBorder(String color_border) {
    checkNotEmpty(color_border, "ColorBorder");
    mColorBorder = color_border;
    return this;
  }

  /**
   * Gets the assigned color of the ad unit's link.
   */
  public String getColorLink() {
    return mColorLink;
  }

  /**
   * Sets the customized color of the ad unit's link.
   */
  public MedAdSpec setColorLink(String color_link) {
    // The color setters all follow one rule: null clears the value and an empty string throws.
    checkNotEmpty(color_link, "ColorLink");
    mColorLink = color_link;
    return this;
  }

  /**
   * Gets the assigned color of the ad unit's text.
   */
  public String getColorText() {
    return mColorText;
  }

  /**
   * Sets the customized color of the ad unit's text.
   */
  public MedAdSpec setColorText(String color_text) {
    checkNotEmpty(color_text, "ColorText");
    mColorText = color_text;
    return this;
  }

  /**
   * Gets the assigned color of the ad unit's URL.
   */
  public String getColorUrl() {
    return mColorUrl;
  }

  /**
   * Sets the customized color of the ad unit's URL.
   */
  public MedAdSpec setColorUrl(String color_url) {
    checkNotEmpty(color_url, "ColorUrl");
    mColorUrl = color_url;
    return this;
  }

  /**
   * Gets the URL of an equivalent web page.
   */
  public String getWebEquivalentUrl() {
    return mWebEquivalentUrl;
  }

  /**
   * Sets the URL of an equivalent web page.
   */
  public MedAdSpec setWebEquivalentUrl(String webEquivalentUrl) {
    checkNotEmpty(webEquivalentUrl, "WebEquivalentUrl");
    mWebEquivalentUrl = webEquivalentUrl;
    return this;
  }

  /**
   * Hint to the MedAdView as to which direction to prefer if expansion is desired.
   */
  public MedAdSpec setExpandDirection(ExpandDirection direction) {
    // Null removes the hint, and "xdir" is then left out of the parameters.
    mExpandDirection = direction;
    return this;
  }

  /**
   * Returns a hint for the direction in which to go if the view expands. If not set, returns null.
   */
  public ExpandDirection getExpandDirection() {
    return mExpandDirection;
  }

  /**
   * Null throws NullPointerException and empty throws IllegalArgumentException, so callers can
   * tell the two cases apart.
   */
  private void checkNotNullOrEmpty(String parameter, String parameterName) {
    if (parameter == null) {
      throw new NullPointerException(parameterName + " cannot be null.");
    } else if (parameter.length() <= 0) {
      throw new IllegalArgumentException(parameterName + " cannot be empty.");
    }
  }

  /**
   * Null passes, so setters using this check can clear a field; only a zero-length string is
   * rejected.
   */
  private void checkNotEmpty(String parameter, String parameterName) {
    if (parameter != null && parameter.length() <= 0) {
      throw new IllegalArgumentException(parameterName + " cannot be empty.");
    }
  }

}

/*
 * Mutable holder for one pill's identifying data. It keeps numeric ids for shape, color, scoring,
 * imprint location and identifier source, along with their display names, the drug name, the
 * imprint text, an image file name and the product code parts. Values arrive through the setters
 * only, since there is no constructor taking arguments. getCode builds a display code from
 * codeType, formattedCode and pkgCode, and toString prints the ids and code parts for logging.
 */
package com.galretia.phpjson;

public class Pill {
    int drugId;
    int shapeId;
    int colorId;
    int scoringId;
    int imprintLocationId;
    int identifierSourceId;
    String codeType; // NDC or UPC
    /**
     * formattedCode and pkgCode have no getters; outside the class they are seen only through
     * getCode and toString.
     */
    String formattedCode;
    String pkgCode;
    String imprint;
    String imageName;
  
    /**
     * These names are kept alongside the numeric ids above and are set independently of them, so
     * nothing here keeps a name matched to its id.
     */
    String shapeName;
    String colorName;
    String scoringName;
    String imprintLocation;

    String drugName;
    
    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }
    
    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }
    
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }
    
    public void setScoringId(int scoringId) {
        this.scoringId = scoringId;
    }
    
    public void setImprintLocationId(int imprintLocationId) {
        this.imprintLocationId = imprintLocationId;
    }
    
    public void setIdentifierSourceId(int identifierSourceId) {
        this.identifierSourceId = identifierSourceId;
    }
    
    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setFormattedCode(String formattedCode) {
        this.formattedCode = formattedCode;
    }
    
    public void setPkgCode(String pkgCode) {
        this.pkgCode = pkgCode;
    }
    
    public void setImprint(String imprint) {
        this.imprint = imprint;
    }
    
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    
    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
    
    public void setScoringName(String scoringName) {
        this.scoringName = scoringName;
    }

    public void setImprintLocation(String imprintLocation) {
        this.imprintLocation = imprintLocation;
    }
    
    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }
    
    // setter done, getter begin

    public int getDrugId() {
        return drugId;
    }

    public int getShapeId() {
        return shapeId;
    }
    
    public int getColorId() {
        return colorId;
    }
    
    public int getScoringId() {
        return scoringId;
    }
    
    public int getImprintLocationId() {
        return imprintLocationId;
    }
    
    public int getIdentifierSourceId() {
        return identifierSourceId;
    }
    
    public String getCodeType() {
        return codeType;
    }
    
    public String getImprint() {
        return imprint;
    }
    
    public String getImageName() {
        return imageName;
    }
    
    public String getShapeName() {
        return shapeName;
    }
    
    public String getColorName() {
        return colorName;
    }
    
    public String getScoringName() {
        return scoringName;
    }
    
    public String getImprintLocation() {
        return imprintLocation;
    }
    
    public String getDrugName() {
        return drugName;
    }
    
    /**
     * Builds the display code from codeType. For "NDC" in any letter case, it joins formattedCode
     * and pkgCode, so "12345-678" and "-90" give "12345-678-90". For "UPC" it returns
     * formattedCode alone. A null, empty or other type gives "".
     */
    public String getCode() {
        String code = "";
        
        // The null and length test comes first so that equalsIgnoreCase is never called on a null
        // codeType.
        if (codeType != null && codeType.length() > 0) {
            if (codeType.equalsIgnoreCase("NDC")) {
                code = formattedCode + pkgCode;
            } else if (codeType.equalsIgnoreCase("UPC")) {
                code = formattedCode;
            }                
        }
        return code;
    }

    @Override
    public String toString() {
        // Leaves out identifierSourceId, drugName and every name field, so two pills that differ
        // only in those values print the same.
        return "drugId:" + drugId
               + " shapeId:" + shapeId
               + " colorId:" + colorId
               + " scoringId:" + scoringId
               + " imprintLocationId:" + imprintLocationId
               + " codeType:" + codeType
               + " formattedCode:" + formattedCode
               + " pkgCode:" + pkgCode
               + " imprint:" + imprint
               + " imageName" + imageName;
    }
    
}

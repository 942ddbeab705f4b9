/*
 * Builds SQL for the drug catalog and for the attached user database, whose tables the queries
 * address with the p. prefix. Some methods run that SQL at once; others wrap it in a SearchParams
 * object. Factory methods put together a select, an optional filter with like placeholders and an
 * optional order or group clause. The constructor joins these with a LIMIT placeholder, opens the
 * database and runs the unfiltered first page. The other static methods each open their own
 * database through DBHelper, run one query or write, and close cursor and database before
 * returning. getDrugName and removeMyMeds split drug ids at 200000 between the catalog and
 * p.user_drug.
 */
package com.galretia.topmedfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.galretia.phpjson.Pill;
import com.galretia.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Builds and runs the SQL queries against the drug database and the attached
 * user database (favorites, user drugs, reminders, notifications, logs).
 * */

public class SearchParams {

	/**
	 * Row count bound to the trailing LIMIT placeholder when the constructor runs its first query,
	 * so a list fed from a SearchParams cursor gets at most 100 rows.
	 */
	public static final int PAGE_SIZE = 100;

	Context mCtx;
	/**
	 * Database opened by the constructor with the user database attached; it has to stay open
	 * while mCursor is read, and nothing in this class closes it.
	 */
	SQLiteDatabase mDataBase;
	/**
	 * Cursor over the first page of mGetAllTxt, opened in the constructor; its user owns closing
	 * it.
	 */
	Cursor mCursor;
	String mSelectTxt;
	String mOrderByTxt;
	String mWhereTxt;
	/**
	 * Select, then the optional order clause, then the LIMIT placeholder. With the selects built
	 * here it holds one placeholder, so it runs with only the page size bound.
	 */
	String mGetAllTxt;
	/**
	 * Set only when a filter clause was given, in the order select, filter, order clause, LIMIT.
	 * Running it needs the filter's like values bound first and the page size last, e.g. two
	 * patterns and then 100 for the drug searches.
	 */
	String mFilteredTxt;
	String mLimitTxt = " LIMIT ?";
	/**
	 * These table names are unqualified; queries that mean the attached user database add the p.
	 * prefix themselves.
	 */
	final static String FAVORITE_TABLE_NAME = "favorite";
	final static String USER_DRUG_TABLE_NAME = "user_drug";
	final static String REMINDER_TABLE_NAME = "reminder";
	final static String COL_COMMENT = "comment";
	final static String COL_DRUG_ID = "drugid";
	final static String COL_SET_ID = "setID";

	static Hashtable<String, Integer> drugNDCTable = null;

	/**
	 * Reports whether the user of this object has closed mCursor; the constructor always assigns
	 * it before returning, so it is not null here.
	 */
	public boolean isCursorClosed() {
		if (mCursor.isClosed())
			return true;
		else
			return false;
	}

	/**
	 * Normalises a comma-separated id list before it is spliced into SQL. Each piece is trimmed,
	 * empty pieces are dropped and the rest go through Long.parseLong, so a piece that is not a
	 * whole number throws NumberFormatException instead of reaching the query. Example: " 3,
	 * 07,,12 " becomes 3,7,12, and null yields null.
	 */
	private static String idList(String ids) {
		if (ids == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String token = part.trim();
			if (token.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(token));
		}
		return sb.toString();
	}

	/**
	 * Parts are joined by plain concatenation, so each carries its own leading space. The filter
	 * text must start with and or where, depending on whether the select already has a where
	 * clause. The filter goes before the order text because several order texts begin with group
	 * by, which must follow every where condition. Example for class 5: the select ending in
	 * d.classid = 5, then the like filter, then group by d.nameingredid order by d.drugid, then
	 * LIMIT ?.
	 */
	public SearchParams(Context ctx, String selectTxt, String whereTxt,
			String orderbyTxt) {
		mSelectTxt = selectTxt;
		mWhereTxt = whereTxt;
		mOrderByTxt = orderbyTxt;
		mGetAllTxt = mSelectTxt + mLimitTxt;
		if (mOrderByTxt != null)
			mGetAllTxt = mSelectTxt + mOrderByTxt + mLimitTxt;
		// Without a filter clause mFilteredTxt stays null, as it does for every factory that
		// passes null as the where text.
		if (mWhereTxt != null) {
			mFilteredTxt = mSelectTxt + mWhereTxt + mLimitTxt;
			if (mOrderByTxt != null)
				mFilteredTxt = mSelectTxt + mWhereTxt + mOrderByTxt + mLimitTxt;
		}
		mCtx = ctx;
		// Opening the database and querying the first page both happen during construction, before
		// any filter is applied.
		mDataBase = new DBHelper(mCtx).openDrugDBAndAttachFavorite();
		// rawQuery only takes string arguments, so the page size is passed as its decimal text.
		mCursor = mDataBase
				.rawQuery(mGetAllTxt, new String[] {
						String.valueOf(PAGE_SIZE) });
	}

	/**
	 * Lists each classification with a positive id and its drug count. The inner join leaves out
	 * classifications that have no drug, and count(*) counts drug rows per group.
	 */
	public static SearchParams getCategorySearchParams(Context ctx) {
		String selectTxt = " select c.classid as _id, c.name, count(*) from classification c inner join drug d on c.classid = d.classid "
				+ " where c.classid > 0 group by c.classid, c.name ";

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Sections come back in seq order; that order clause sits inside the select, so none is passed
	 * to the constructor.
	 */
	public static SearchParams getSectionSearchParams(Context ctx) {
		String selectTxt = " select sectionid as _id, name from section order by seq";

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Runs the given select and returns the second column of its first row, or empty text when
	 * there is no row. Callers put the id first and the name second, and extra rows are ignored.
	 */
	public static String getNameById(Context ctx, String selectTxt) {
		String res = "";

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			res = cursor.getString(1);
		}
		cursor.close();
		db.close();
		return res;
	}

	public static String getShapeNameById(Context ctx, int shapeId) {

		// An id of 0 returns empty text without opening the database; any other id is spliced into
		// the select as a number.
		if (shapeId != 0) {
			String selectTxt = "select shapeId as _id, shapeName from shape where shapeId ="
					+ shapeId;
			return getNameById(ctx, selectTxt);
		} else {
			return "";
		}
	}

	public static String getColorNameById(Context ctx, int colorId) {

		// Same zero rule: color id 0 means no color name and no query.
		if (colorId != 0) {
			String selectTxt = "select colorId as _id, colorName from color where colorId ="
					+ colorId;
			return getNameById(ctx, selectTxt);
		} else {
			return "";
		}

	}

	public static String getScoringNameById(Context ctx, int scoringId) {

		// Scoring id 0 likewise returns empty text without a query.
		if (scoringId != 0) {
			String selectTxt = "select scoringId as _id, scoringName from scoring where scoringId ="
					+ scoringId;
			return getNameById(ctx, selectTxt);
		} else {
			return "";
		}
	}

	public static String getImprintLocationById(Context ctx,
			int imprintLocationId) {

		// Imprint location id 0 returns empty text without a query.
		if (imprintLocationId != 0) {
			String selectTxt = "select imprintLocationId as"
					+ "_id, imprintLocationDescription from imprintLocation "
					+ "where imprintLocationId =" + imprintLocationId;
			return getNameById(ctx, selectTxt);
		} else {
			return "";
		}
	}

	/**
	 * Reads every row into a KVPair keyed by the first column, read as an int and turned back into
	 * text, with the second column as the value. List order is whatever the select yields, since
	 * the color, shape and scoring selects have no order clause.
	 */
	public static ArrayList<KVPair> getIdNameSearchParams(Context ctx,
			String selectTxt) {

		ArrayList<KVPair> res = new ArrayList<KVPair>();

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			res.add(new KVPair(String.valueOf(id), name));
		}
		cursor.close();
		db.close();
		return res;
	}

	public static ArrayList<KVPair> getColorSearchParams(Context ctx) {
		String selectTxt = " select colorid as _id, colorname from color ";
		return getIdNameSearchParams(ctx, selectTxt);
	}

	public static ArrayList<KVPair> getShapeSearchParams(Context ctx) {
		String selectTxt = " select shapeid as _id, shapename from shape ";
		return getIdNameSearchParams(ctx, selectTxt);
	}

	public static ArrayList<KVPair> getScoringSearchParams(Context ctx) {
		String selectTxt = " select scoringid as _id, scoringname from scoring ";
		return getIdNameSearchParams(ctx, selectTxt);
	}

	/**
	 * Fills the drug name and identifier source into the Pill passed in and returns that same
	 * object. When no drug matches, the Pill comes back unchanged.
	 */
	public static Pill getPillById(Context ctx, Pill pill) {
		String selectTxt = "select d.drugid as _id, name.drugname,"
				+ " d.identifiersourceid"
				+ " from nameingred name inner join drug d on "
				+ "d.nameingredid = name.nameingredid "
				+ "where d.drugid = " + pill.getDrugId();

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			pill.setDrugName(cursor.getString(1));
			pill.setIdentifierSourceId(cursor.getInt(2));
		}
		cursor.close();
		db.close();
		return pill;
	}

	/**
	 * Shape and score may each be a comma list and become IN lists after idList; color is compared
	 * with =, so it has to hold a single id. A null score or AnyScore in any letter case drops the
	 * score condition, and a blank imprint drops the imprint condition. distinct removes repeated
	 * rows that the left joins produce.
	 */
	public static SearchParams getPillIdSearchParams(Context ctx, String shape,
			String color, String score, String imprint) {
		String selectTxt = "select distinct pi.drugid as _id, d.nameingredid,"
				+ " pa.imagename is not null as has_image, pa.imagename,"
				+ " sh.shapename, co.colorname, sc.scoringname,"
				+ " pi.imprinttext, pi.imprintlocation,"
				+ " im.imprintlocationdescription, d.identifiersourceid"
				+ " from pillid pi left join packageimage pa on "
				+ "pa.drugid = pi.drugid and pa.productid = pi.productid "
				+ "and pa.packagecode = pi.packagecode and "
				+ "pa.drugitemid = pi.drugitemid and "
				+ "pa.version = pi.version"
				+ " left join imprintlocation im on "
				+ "im.imprintlocationid = pi.imprintlocation"
				+ " left join shape sh on sh.shapeid = pi.shapeid"
				+ " left join color co on co.colorid = pi.colorid"
				+ " left join scoring sc on sc.scoringid = pi.scoringid"
				+ " inner join drug d on d.drugid = pi.drugid"
				+ " where pi.shapeID in (" + idList(shape) + ")"
				+ " and pi.colorID = " + idList(color);

		if (score != null
				&& !score.equalsIgnoreCase("AnyScore")) {
            selectTxt += " and pi.scoringID in (" + idList(score) + ")";
        }

		// Example: imprint O'K becomes like '%O''K%', which matches any imprint text containing
		// O'K.
		if (imprint != null && imprint.trim().length() > 0) {
			// Escape quotes so the typed imprint stays inside the literal
			selectTxt += " and pi.imprinttext like '%" + imprint.replace("'", "''") + "%'";
		}

		// Sorting is appended to the select itself, which keeps rows of one drug together; with
		// filter and order both null, the constructor adds only LIMIT after it.
		selectTxt += " order by pi.drugid, pa.imagename, im.imprintlocationdescription";

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Builds the same select and conditions as getPillIdSearchParams, without sorting, and returns
	 * the number of result rows. distinct also covers the image, shape, color and imprint columns,
	 * so one drug with two package images counts twice. The count has no LIMIT and can exceed the
	 * 100 rows the search list gets. Any change to the conditions must be made in both methods.
	 */
	public static int getPillIdSearchMatchedCount(Context ctx, String shape,
			String color, String score, String imprint) {
		int res = 0;
		String selectTxt = "select distinct pi.drugid as _id, d.nameingredid,"
				+ " pa.imagename is not null as has_image, pa.imagename,"
				+ " sh.shapename, co.colorname, sc.scoringname,"
				+ " pi.imprinttext, pi.imprintlocation,"
				+ " im.imprintlocationdescription, d.identifiersourceid"
				+ " from pillid pi left join packageimage pa on "
				+ "pa.drugid = pi.drugid and pa.productid = pi.productid "
				+ "and pa.packagecode = pi.packagecode and "
				+ "pa.drugitemid = pi.drugitemid and "
				+ "pa.version = pi.version"
				+ " left join imprintlocation im on "
				+ "im.imprintlocationid = pi.imprintlocation"
				+ " left join shape sh on sh.shapeid = pi.shapeid"
				+ " left join color co on co.colorid = pi.colorid"
				+ " left join scoring sc on sc.scoringid = pi.scoringid"
				+ " inner join drug d on d.drugid = pi.drugid"
				+ " where pi.shapeID in (" + idList(shape) + ")"
				+ " and pi.colorID = " + idList(color);

		if (score != null
				&& !score.equalsIgnoreCase("AnyScore")) {
            selectTxt += " and pi.scoringID in (" + idList(score) + ")";
        }

		if (imprint != null && imprint.trim().length() > 0) {
			// Escape quotes so the typed imprint stays inside the literal
			selectTxt += " and pi.imprinttext like '%" + imprint.replace("'", "''") + "%'";
		}

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		res = cursor.getCount();
		cursor.close();
		db.close();
		return res;
	}

	/**
	 * Returns the drug name for one name/ingredient id, or empty text when the id does not exist.
	 */
	public static String getDrugNameByNameIngredid(Context ctx, int nameingredid) {
		String res = "";
		String selectTxt = " select nameingredid as _id, drugname from nameingred where nameingredid ="
				+ nameingredid;

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			res = cursor.getString(1);
		}
		cursor.close();
		db.close();
		return res;
	}

	/**
	 * Keeps only drugs with identifier source 1 in the given class. group by d.nameingredid
	 * collapses them to one row per name/ingredient, and count(d.drugid) gives the number of drugs
	 * folded into each row. The filter starts with and because the select already ends inside a
	 * where clause.
	 */
	public static SearchParams getParamsByClassId(Context ctx, int classid) {

		String selectTxt = "select d.drugid as _id, name.drugname, c.name as "
				+ "classname, f.name as companyname, name.ingred, fm.name form, "
				+ "count(d.drugid), d.nameingredid "
				+ "from nameingred name inner join drug d on "
				+ "name.nameingredid = d.nameingredid inner join "
				+ "classification c on c.classid = d.classid inner join firm f "
				+ "on f.firmid = d.firmid inner join form fm "
				+ "on fm.formid = d.formid "
				+ "where d.identifiersourceid = 1 "
				+ "and d.classid = " + classid;

		String whereTxt = " and (name.drugname like ? or name.ingred like ?) ";
		String orderbyTxt = " group by d.nameingredid order by d.drugid ";

		return new SearchParams(ctx, selectTxt, whereTxt, orderbyTxt);
	}

	/**
	 * One drug with its name, firm, ingredients and form; the inner joins mean a drug lacking a
	 * classification, firm or form row returns no row.
	 */
	public static SearchParams getParamsByDrugId(Context ctx, int drugid) {

		String selectTxt = "select d.drugid as _id, name.drugname, "
				+ "f.name as companyname, name.ingred, fm.name form "
				+ "from nameingred name inner join "
				+ "drug d on d.nameingredid = name.nameingredid inner join "
				+ "classification c on c.classid = d.classid inner join firm f "
				+ "on f.firmid = d.firmid inner join form fm "
				+ "on fm.formid = d.formid "
				+ " where d.drugid = " + drugid;
		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Same grouping as getParamsByClassId but across all classes. The filter tests the drug name
	 * and the ingredient text against the same pattern, so two placeholders need binding.
	 */
	public static SearchParams getDrugSearchParams(Context ctx) {
		String selectTxt = " select d.drugid as _id, name.drugname, name.ingred, "
				+ "f.name, fm.name, count(d.drugid), d.nameingredid "
				+ "from nameingred name inner join "
				+ "drug d on d.nameingredid = name.nameingredid inner join "
				+ "firm f on f.firmid = d.firmid inner join form fm on "
				+ "fm.formid = d.formid "
				+ " where d.identifiersourceid = 1";
		String whereTxt = " and (name.drugname like ? or name.ingred like ? )";
		String orderbyTxt = " group by d.nameingredid order by d.drugid ";

		return new SearchParams(ctx, selectTxt, whereTxt, orderbyTxt);

	}

	/**
	 * Reads nameingred directly and keeps only entries whose dmcnt is above 0; the filter starts
	 * with and to extend that where clause.
	 */
	public static SearchParams getNameIngredSearchParams(Context ctx) {
		String selectTxt = " select nameingredid as _id, drugname, ingred, dmcnt from nameingred where dmcnt > 0";
		String whereTxt = " and (drugname like ? or ingred like ? )";
		String orderbyTxt = " order by nameingredid ";

		return new SearchParams(ctx, selectTxt, whereTxt, orderbyTxt);
	}

	/**
	 * The DEA and identifier source conditions sit in the join's on clause, so the select has no
	 * where of its own and the filter text supplies it. There is no grouping, so a name/ingredient
	 * appears once per matching drug.
	 */
	public static SearchParams getControlledSubstanceSearchParams(Context ctx) {
		String selectTxt = " select name.nameingredid as _id, name.drugname, name.ingred, "
				+ "name.dmcnt, d.drugid, fi.name, fo.name, d.DEAClassificationID, d.identifiersourceid from nameingred name "
				+ "inner join drug d on d.nameingredid = name.nameingredid and d.DEAClassificationID <> 6 and d.identifiersourceid = 1 inner join form fo on fo.formid = d.formid inner join firm fi on fi.firmid = d.firmid";

		String whereTxt = " where (name.drugname like ? or name.ingred like ? )";
		String orderbyTxt = " order by name.nameingredid ";

		return new SearchParams(ctx, selectTxt, whereTxt, orderbyTxt);
	}

	/**
	 * Lists every identifier source 1 drug under one name/ingredient, ordered by drug id; with no
	 * filter clause only the unfiltered query is built.
	 */
	public static SearchParams getDrugSearchSubParams(Context ctx, int nameingredid) {
		String selectTxt = " select d.drugid as _id, name.drugname, name.ingred, "
				+ "f.name, fm.name, d.nameingredid, d.deaclassificationid from nameingred name inner join drug d on "
				+ "d.nameingredid = name.nameingredid inner join "
				+ "firm f on f.firmid = d.firmid inner join form fm on "
				+ "fm.formid = d.formid "
				+ " where d.identifiersourceid = 1 and d.nameingredid = " + nameingredid;
		String orderbyTxt = " order by d.drugid ";

		return new SearchParams(ctx, selectTxt, null, orderbyTxt);		
	}
	
	/**
	 * drugList is a comma list of drug ids, normalised by idList before it goes into the IN list,
	 * so a non-numeric entry throws there.
	 */
	public static SearchParams getNDCDrugSearchParams(Context ctx, String drugList) {
		String selectTxt = " select d.drugid as _id, name.drugname, name.ingred, "
				+ "f.name, fm.name, d.nameingredid, d.identifiersourceid from nameingred name inner join drug d on "
				+ "d.nameingredid = name.nameingredid inner join "
				+ "firm f on f.firmid = d.firmid inner join form fm on "
				+ "fm.formid = d.formid "
				+ " where d.drugid in (" + idList(drugList) + ")";
		String orderbyTxt = " order by d.drugid ";

		return new SearchParams(ctx, selectTxt, null, orderbyTxt);		
	}

	/**
	 * The select has no where clause, so the filter text opens one, with a single placeholder for
	 * the drug name pattern.
	 */
	public static SearchParams getLabelSearchParams(Context ctx) {
		String selectTxt = " select dn.id as _id, "
				+ "dn.name, s.name, l.LabelURL from  label l inner join  "
				+ "sponsor s on s.sponsorid = l.sponsorid inner  join drugname dn on "
				+ "l.drugnameid = dn.id ";
		String whereTxt = " where dn.name like ? ";
		return new SearchParams(ctx, selectTxt, whereTxt, null);
	}

	/**
	 * Both patterns sit in one where clause joined by or, so a row matches on either the product's
	 * drug name or the active ingredient name.
	 */
	public static SearchParams getGenericSearchParams(Context ctx) {
		String selectTxt = " select p.activeingredid as _id, p.formid, "
				+ "p.dosageid, p.TECode, p.TECount, ai.name, "
				+ " d.dosage_desc, f.form_desc, p.drugname from te p inner join "
				+ "form f  on p.formid = f.formid inner join dosage d on p.dosageid = d.dosageid "
				+ " inner join activeingred ai on ai.activeingredid = p.activeingredid ";
		String whereTxt = " where p.drugname like ? or ai.name like ? ";

		return new SearchParams(ctx, selectTxt, whereTxt, null);
	}

	/**
	 * Finds products sharing the given ingredient, form, dosage and TECode, limited to marketing
	 * status 1. Numeric ids are spliced in directly. TECode goes through
	 * DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any quote inside.
	 * Unlike the other selects, _id is the last column.
	 */
	public static SearchParams getTESearchParams(Context ctx,
			int activeingredid, int formid, int dosageid, String TECode) {
		String selectTxt = " select p.ApplNo, dn.name, s.name, a.InitialAPDate, "
				+ "a.LabelURL, a.applType,"
				+ "dn.id as _id"
				+ " from product p inner join drugname dn on "
				+ "p.nameid = dn.id  inner join application a on p.ApplNo = a.ApplNo "
				+ "inner join sponsor s  on s.sponsorid = a.sponsorid "
				+ "where p.activeingredid = "
				+ activeingredid
				+ " and p.prodmktstatusid  = 1 "
				+ "and p.formid = "
				+ formid
				+ " and p.dosageid = "
				+ dosageid
				+ " and p.TECode = "
				+ DatabaseUtils.sqlEscapeString(TECode);
		// The select already has a where clause, so the filter joins it with and.
		String whereTxt = " and dn.name like ?";

		return new SearchParams(ctx, selectTxt, whereTxt, null);
	}

	/**
	 * group by firmid leaves one row per distinct firm, so the row count is the number of firms
	 * making drugs under this name/ingredient, or 0 when there are none.
	 */
	public static int getManufacturesCount(Context ctx, int nameingredid) {
		int res = 0;
		String sql_txt = " select firmid from drug where nameingredid = "
				+ nameingredid + " group by firmid ";

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);
		res = cursor.getCount();
		cursor.close();
		db.close();

		return res;
	}

	/**
	 * Fields are filled only when the drug row and all its inner-joined rows exist; otherwise the
	 * Product is returned as constructed, drugid included.
	 */
	public static Product getProductByDrugIdForSectionView(Context ctx, int drugid) {

		String sql_txt = "select d.drugid as _id, name.drugname, f.name as "
				+ "companyname, name.ingred, fm.name form, "
				+ "d.setID, d.missed, c.classid, d.DEAClassificationID from nameingred name "
				+ "inner join drug d on d.nameingredid = name.nameingredid "
				+ "inner join classification c on c.classid = d.classid "
				+ "inner join firm f on "
				+ "f.firmid = d.firmid "
				+ "inner join form fm on fm.formid = d.formid "
				+ "where d.drugid = " + drugid;

		Product res = new Product();

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);

		if (cursor.moveToNext()) {
			res.drugid = drugid;
			res.drugname = cursor.getString(1);
			res.companyname = cursor.getString(2);
			res.activeingred = cursor.getString(3);
			res.form = cursor.getString(4);
			res.setID = cursor.getString(5);
			res.missedSections = cursor.getString(6);
			res.classid = cursor.getInt(7);
			res.DEAClassificationID = cursor.getInt(8);
		}
		cursor.close();
		db.close();

		return res;
	}

	/**
	 * Like getProductByDrugIdForSectionView, plus the favorite comment from p.favorite. The left
	 * join keeps the drug when it is not a favorite, leaving comment null, and moves classid and
	 * DEAClassificationID to indexes 8 and 9.
	 */
	public static Product getProductByDrugId(Context ctx, int drugid) {

		String sql_txt = "select d.drugid as _id, name.drugname, f.name as "
				+ "companyname, name.ingred, " + "fm.name form, "
				+ "d.setID, d.missed, fa.comment, c.classid, d.DEAClassificationID from nameingred name "
				+ "inner join drug d on d.nameingredid = name.nameingredid "
				+ "inner join classification c on c.classid = d.classid "
				+ "inner join firm f on "
				+ "f.firmid = d.firmid "
				+ "inner join form fm on fm.formid = d.formid "
				+ "left join p.favorite fa on fa.drugid = d.drugid "
				+ "where d.drugid = " + drugid;

		Product res = new Product();

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);

		if (cursor.moveToNext()) {
			res.drugid = drugid;
			res.drugname = cursor.getString(1);
			res.companyname = cursor.getString(2);
			res.activeingred = cursor.getString(3);
			res.form = cursor.getString(4);
			res.setID = cursor.getString(5);
			res.missedSections = cursor.getString(6);
			res.comment = cursor.getString(7);
			res.classid = cursor.getInt(8);
			res.DEAClassificationID = cursor.getInt(9);
		}
		cursor.close();
		db.close();

		return res;
	}

	/**
	 * Builds the IN list by hand, with commas only between ids, e.g. {4, 9, 12} gives 4,9,12.
	 */
	public static Product[] getMedicationByDrugIds(Context ctx, int[] drugid) {
		StringBuilder sbDrugIds = new StringBuilder();
		int i;
		for (i = 0; i < drugid.length; i++) {
			sbDrugIds.append(drugid[i]);
			// Append the comma between drugIds
			if (i < (drugid.length - 1)) {
                sbDrugIds.append(",");
            }
		}
		String sql_txt = "select d.drugid as _id, name.drugname, name.ingred from nameingred name inner join drug d on "
				+ "d.nameingredid = name.nameingredid where d.drugid in ("
				+ sbDrugIds.toString() + ")";

		// The array has one slot per requested id, but slots are filled in cursor order, not
		// request order. Requested ids without a matching drug, or repeated ids, leave the last
		// slots null, so callers have to check each entry.
		Product[] prods = new Product[drugid.length];
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);

		i = 0;

		while (cursor.moveToNext()) {
			prods[i] = new Product();
			prods[i].drugid = cursor.getInt(0);
			prods[i].drugname = cursor.getString(1);
			prods[i].activeingred = cursor.getString(2);
			i++;
		}
		cursor.close();
		db.close();
		return prods;
	}

	/**
	 * Returns the first identifier source 1 drug found for the name/ingredient, or 0 when there is
	 * none. With no order clause, which of several drugs comes first is up to SQLite.
	 */
	public static int getDrugIdByNameIngredId(Context ctx, int nameingredid) {
		int drugId = 0;
		String selectTxt = "select drugid as _id from drug where "
				+ "identifiersourceid = 1 and nameingredid = " + nameingredid;
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			drugId = cursor.getInt(0);

		}
		cursor.close();
		db.close();
		return drugId;
	}

	/**
	 * Falls back to 1 when no identifier source 1 drug exists for the name/ingredient; otherwise
	 * takes the first row's value.
	 */
	public static int getDeaClassificationIdByNameIngredId(Context ctx,
			int nameingredid) {
		int deaclassificationid = 1;
		String selectTxt = "select deaclassificationid as _id from drug "
				+ " where identifiersourceid=1 and nameingredid=" + nameingredid;

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			deaclassificationid = cursor.getInt(0);

		}
		cursor.close();
		db.close();
		return deaclassificationid;
	}

	/**
	 * Falls back to 1 when no drug has this id.
	 */
	public static int getIdentifierSourceIdByDrugId(Context ctx, int drugid) {
		int identifiersourceid = 1;
		String selectTxt = "select identifiersourceid as _id from drug"
				+ " where drugid=" + drugid;
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			identifiersourceid = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return identifiersourceid;
	}

	/**
	 * Sizes the array from the row count and fills it in imagename order; distinct drops repeated
	 * image names. A drug without images gives an empty array, not null.
	 */
	public static String[] getDrugImagesByDrugId(Context ctx, int drugid) {

		String[] drugImages;
		String selectTxt = "select distinct drugid as _id, imagename "
				+ "from packageimage where drugid=" + drugid
				+ " order by imagename";
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		int count = cursor.getCount();
		if (count > 0) {
			drugImages = new String[count];
			int i = 0;
			while ((i < count) && cursor.moveToNext()) {
				drugImages[i] = cursor.getString(1);
				i++;
			}
		} else
			drugImages = new String[0];

		cursor.close();
		db.close();
		return drugImages;
	}

	/**
	 * Turns a scanned code into a search prefix and finds candidate drugs whose formatted code
	 * starts with it. It then keeps only candidates whose formatted code appears inside the
	 * scanned text. A code starting with 3 yields an 8-character prefix, any other a 10-character
	 * one. For lengths 10, 11, 12 and 13 the prefix begins after 0, 0, 1 or 2 characters. Example:
	 * 312345678901 has length 12 and starts with 3, so the prefix is characters 1 to 8, 12345678.
	 */
	public static int[] getDrugIdByNDCCode(Context ctx, String NDCCode) {
		int[] drugId;

		/*
		 * Step 1: take searchLabel from NDCCode. Step 2: select the rows of
		 * ndc2drugid whose formattedcode starts with searchLabel. Step 3: keep
		 * the drugids whose formattedcode is contained in NDCCode.
		 */
		String searchLabel;
		if (NDCCode.startsWith("3")) {
			switch (NDCCode.length()) {
			case 10:
			case 11:
				searchLabel = NDCCode.substring(0, 8);
				break;
			case 12:
				searchLabel = NDCCode.substring(1, 9);
				break;
			case 13:
				searchLabel = NDCCode.substring(2, 10);
				break;
			// A length outside 10 to 13 cannot be mapped to a prefix, so the method logs and
			// returns an empty array without opening the database.
			default:
				Log.e("NDC_SEARCH",
						"Cannot parse the drug format! NDCCode: " + NDCCode);
				drugId = new int[0];
				return drugId;
			}
		} else {
			switch (NDCCode.length()) {
			case 10:
			case 11:
				searchLabel = NDCCode.substring(0, 10);
				break;
			case 12:
				searchLabel = NDCCode.substring(1, 11);
				break;
			case 13:
				searchLabel = NDCCode.substring(2, 12);
				break;
			// Same handling for codes that do not start with 3.
			default:
				Log.e("NDC_SEARCH",
						"Cannot parse the drug format! NDCCode: " + NDCCode);
				drugId = new int[0];
				return drugId;
			}
		}
		// group by drugid leaves one row per candidate drug, each carrying one of its formatted
		// codes for the containment test below.
		String sql = "select drugid as _id, formattedcode from ndc2drugid where formattedcode like '"
				+ searchLabel + "%' group by drugid";
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql, null);
		int ndcCount = cursor.getCount();
		Vector<Object> v = new Vector<Object>();
		if (ndcCount > 0) {
			int i = 0;
			while ((i < ndcCount) && cursor.moveToNext()) {
				String formattedcode = cursor.getString(1);
				// A plain substring test on the full scanned code, so leading characters skipped
				// when taking the prefix do not block a match.
				if (NDCCode.contains(formattedcode))
					v.add(cursor.getInt(0));
				i++;
			}
			// Boxed ids collected in the Vector are copied into a plain int array. No match gives
			// a zero-length array rather than null, and the miss is logged.
			int matchedCount = v.size();
			if (matchedCount > 0) {
				drugId = new int[matchedCount];
				for (i = 0; i < matchedCount; i++) {
					drugId[i] = (Integer) v.get(i);
				}
			} else {
				Log.e("NDC_SEARCH", "Cannot find the matches: searchLabel "
						+ searchLabel);
				drugId = new int[0];
			}

		} else {
			Log.e("NDC_SEARCH", "Cannot find the matches: searchLabel "
					+ searchLabel);
			drugId = new int[0];
		}

		cursor.close();
		db.close();
		return drugId;
	}

	/**
	 * Ids below 200000 are looked up in the catalog through nameingred. Ids from 200000 up, the
	 * range getCurrentUserDrugId hands out, are read from p.user_drug. Either way empty text comes
	 * back when nothing matches.
	 */
	public static String getDrugName(Context ctx, int drugid) {
		String sql_txt1 = "select drug_id as _id, drug_name from " +
							  "p.user_drug where drug_id = " + drugid;
		String sql_txt2 = "select d.drugid as _id, name.drugname from "
				+ "drug d inner join nameingred name on name.nameingredid = d.nameingredid "
				+ "where d.drugid = " + drugid;

		String sql_txt;
		if (drugid < 200000) {
			sql_txt = sql_txt2;
		} 
		else {
			sql_txt = sql_txt1;
		}
		String res = "";

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);
		if (cursor.moveToNext()) {
			res = cursor.getString(1);
		}
		cursor.close();
		db.close();
		return res;

	}

	/**
	 * Combines favorites and user drugs, each left-joined to their reminders. A drug without a
	 * reminder still yields one row with null reminder columns, and a drug with several reminders
	 * yields one row per reminder. Favorites get name and ingredients from the catalog, while user
	 * drugs carry their own, and union drops rows identical in every column.
	 */
	public static SearchParams getMyMedsParams(Context ctx) {

		String sqlTxt = "select f.drugid as _id, name.drugname as name, name.ingred as ingred, "
				+ "r.id as reminderid, r.dosage as dosage, r.side_effect as note, "
				+ "r.activate as activate, r.start_date as start_date, "
				+ "r.end_date as end_date, r.times_per_day as times_per_day, "
				+ "r.take_time as take_time, r.refill_date as refill_date "
				+ "from p.favorite f inner join drug d on d.drugid = f.drugid "
				+ "inner join nameingred name on d.nameingredid = name.nameingredid "
				+ "left join p.reminder r on r.drug_id = f.drugid "
				+ "union "
				+ "select u.drug_id as _id, u.drug_name as name, u.ingred as ingred, "
				+ "r.id as reminderid, r.dosage as dosage, r.side_effect as note, "
				+ "r.activate as activate, r.start_date as start_date, "
				+ "r.end_date as end_date, r.times_per_day as times_per_day, "
				+ "r.take_time as take_time, r.refill_date as refill_date "
				+ "from p.user_drug u left join "
				+ "p.reminder r on r.drug_id = u.drug_id";

		// Wrapping the union in an outer select lets the constructor append the order clause and
		// LIMIT to the combined rows as one query.
		String selectTxt = "select _id, name, ingred, reminderid, dosage, "
				+ "note, activate, start_date, end_date, "
				+ "times_per_day, take_time, refill_date from (" + sqlTxt + ")";

		String orderbyTxt = "order by _id";

		return new SearchParams(ctx, selectTxt, null, orderbyTxt);
	}

	/**
	 * Picks the favorite or user drug table by the 200000 bound, then deletes the reminder. &&
	 * short-circuits, so when removing the drug reports failure the reminder is not touched and
	 * false is returned. A missing reminder is not a failure, since that delete simply matches no
	 * row.
	 */
	public static boolean removeMyMeds(Context ctx, int drugid, int reminderid) {
		boolean result;
		if (drugid < 200000) {

			if (removeFavoriteDrug(ctx, drugid) && removeReminder(ctx, drugid, reminderid)) {
                result = true;
            } else {
                result = false;
            }
		} else {
			if (removeUserDrug(ctx, drugid) && removeReminder(ctx, drugid, reminderid)) {
                result = true;
            } else {
                result = false;
            }
		}

		return result;
	}

	/**
	 * The inner join with p.favorite keeps only catalog drugs that are favorites, with their
	 * bookmark id; user drugs are not part of this list.
	 */
	public static SearchParams getFavoriteParams(Context ctx) {
		String selectTxt = "select d.drugid as _id, name.drugname, "
				+ "name.ingred, f.name as companyname, fm.name form, fa.bookmarkid "
				+ " from nameingred name "
				+ "inner join drug d on d.nameingredid = name.nameingredid "
				+ "inner join p." + FAVORITE_TABLE_NAME
				+ " fa on d.drugid = fa.drugid "
				+ " inner join form fm on fm.formid = d.formid "
				+ "inner join firm f on f.firmid = d.firmid";

		String orderbyTxt = " order by fa.drugid ";

		return new SearchParams(ctx, selectTxt, null, orderbyTxt);
	}

	/**
	 * Checks p.favorite first: an existing entry shows a short toast and returns false without
	 * writing. Otherwise the drug's setID is copied from the catalog into a new favorite row. A
	 * SQLite error also returns false, and the finally block closes the database on every path.
	 */
	public static boolean addFavoriteDrug(Context ctx, int drugid) {
		boolean result = true;

		String sql_txt = "select drugid as _id, bookmarkid from " + "p."
				+ FAVORITE_TABLE_NAME + " where drugid = " + drugid;
		SQLiteDatabase db = null;

		String errMessage = "This drug already exists in Favorites.";
		String setID;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			Cursor cursor = db.rawQuery(sql_txt, null);
			if (cursor.moveToNext()) {
				// Toast needs a thread with a Looper, so this path requires the call to come from
				// the UI thread or another Looper thread.
				Toast.makeText(ctx, errMessage,
						Toast.LENGTH_SHORT).show();
				cursor.close();
				result = false;
			} else {
				cursor.close();
				// The new favorite row carries the catalog setID alongside the drug id.
				sql_txt = "select drugid as _id, setID from drug where drugid = "
						+ drugid;
				cursor = db.rawQuery(sql_txt, null);
				if (cursor.moveToNext()) {
					setID = cursor.getString(1);
					ContentValues values = new ContentValues();
					values.put(COL_DRUG_ID, drugid);
					values.put(COL_SET_ID, setID);
					db.insert(FAVORITE_TABLE_NAME, null, values);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}

		return result;
	}

	/**
	 * execSQL reports no row count, so the result is true whether or not the drug was a favorite,
	 * and false only on a SQLite error.
	 */
	public static boolean removeFavoriteDrug(Context ctx, int drugid) {
		boolean result = true;
		String sql_txt = "delete from " + "p." + FAVORITE_TABLE_NAME
				+ " where drugid = " + drugid;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			db.execSQL(sql_txt);
		} catch (SQLiteException e) {
			result = false;

		} finally {
			if (db != null) 
				db.close();
		}

		return result;
	}

	/**
	 * The comment text is bound as a parameter, so quotes in it are stored as typed; the drug id
	 * goes in through %d. The return false in the catch still runs the finally block, which closes
	 * the database.
	 */
	public static boolean updateDrugComment(Context ctx, int drugid,
			String comment) {
		boolean result = true;
		String sql = String.format("update %s.%s set comment = ? where drugid = %d",
				"p", FAVORITE_TABLE_NAME, drugid);
		
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			db.execSQL(sql, new Object[] { comment });
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Inserts a user-entered drug under the drug_id chosen by the caller, normally one from
	 * getCurrentUserDrugId. Returns the new row id from insert, which is -1 when the insert fails;
	 * a thrown SQLite error also gives -1.
	 */
	public static long addUserDrug(Context ctx, int drugid, String drugName,
			String icon, String ingred, String form, String firm) {
		long result = 0;
		SQLiteDatabase db = null;

		try {

			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();

			ContentValues values = new ContentValues();
			values.put("drug_id", drugid);
			values.put("drug_name", drugName);
			values.put("ingred", ingred);
			values.put("form", form);
			values.put("firm", firm);
			values.put("icon", icon);
			result = db.insert(USER_DRUG_TABLE_NAME, null, values);

		} catch (SQLiteException e) {
			result = -1;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Rewrites every descriptive column of the user drug with this drug_id, leaving the id itself
	 * unchanged; true comes back even when no row had that id.
	 */
	public static boolean updateUserDrug(Context ctx, int drugid,
			String drugName, String icon, String ingred, String form,
			String firm) {

		boolean result = true;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("drug_name", drugName);
			values.put("ingred", ingred);
			values.put("form", form);
			values.put("firm", firm);
			values.put("icon", icon);
			db.update(USER_DRUG_TABLE_NAME, values, "drug_id" + "="
					+ drugid, null);

		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Deletes by drug_id; as with removeFavoriteDrug, true means no SQLite error, not that a row
	 * was removed.
	 */
	public static boolean removeUserDrug(Context ctx, int drugid) {
		boolean result = true;
		String sql_txt = "delete from " + "p." + USER_DRUG_TABLE_NAME
				+ " where " + "drug_id" + " = " + drugid;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			db.execSQL(sql_txt);
		} catch (SQLiteException e) {
			result = false;

		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Hands out the next user drug id: the current maximum plus one, but never below 200000. That
	 * keeps user ids on the side of the bound that getDrugName and removeMyMeds treat as user
	 * drugs. Example: a maximum of 200004 gives 200005, and any maximum below 200000 gives 200000.
	 */
	public static int getCurrentUserDrugId(Context ctx) {
		int drugId = 0;
		String selectTxt = "select max(" + "drug_id" + ") as _id"
				+ " from p." + USER_DRUG_TABLE_NAME;

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		if (cursor.moveToNext()) {
			drugId = cursor.getInt(0);
		}

		if (drugId < 200000)

			drugId = 200000;
		else {
            drugId += 1; // Next drugId number
        }
		cursor.close();
		db.close();

		return drugId;
	}

	/**
	 * The table name has no p. prefix, so SQLite resolves user_drug by searching the main database
	 * before attached ones.
	 */
	public static SearchParams getUserDrugParams(Context ctx) {
		String selectTxt = "select drug_id as _id, drug_name, icon, "
				+ "ingred, form, firm, id from " + USER_DRUG_TABLE_NAME;

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Always returns a UserDrug object; when no row has the id, its fields stay as constructed,
	 * drugid included.
	 */
	public static UserDrug getUserDrugParamsById(Context ctx, int drugid) {
		UserDrug res = null;

		String sql_txt = "select drug_id as _id, drug_name, ingred, form, firm,  "
				+ "icon from "
				+ USER_DRUG_TABLE_NAME;

		sql_txt += " where drug_id = " + drugid;

		res = new UserDrug();

		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(sql_txt, null);

		if (cursor.moveToNext()) {
			res.drugid = drugid;
			res.name = cursor.getString(1);
			res.ingred = cursor.getString(2);
			res.form = cursor.getString(3);
			res.firm = cursor.getString(4);
			res.icon = cursor.getString(5);
		}
		cursor.close();
		db.close();
		return res;
	}

	/**
	 * Dates are stored as the given long values and the take times as one text value. Returns the
	 * new reminder row id, or -1 on failure.
	 */
	public static long addReminder(Context ctx, int drugid, String dosage,
			int activate, long start, long end, long refill, int timesPerDay,
			String takeTimes, String sideEffect) {
		long result = 0;
		SQLiteDatabase db = null;

		try {

			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("drug_id", drugid);
			values.put("dosage", dosage);
			values.put("activate", activate);
			values.put("start_date", start);
			values.put("end_date", end);
			values.put("times_per_day", timesPerDay);
			values.put("take_time", takeTimes);
			values.put("side_effect", sideEffect);
			values.put("refill_date", refill);
			result = db.insert(REMINDER_TABLE_NAME, null, values);

		} catch (SQLiteException e) {
			result = -1;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Overwrites every column of the reminder with this id, drug_id included, so a reminder can be
	 * moved to another drug; true even when no reminder has the id.
	 */
	public static boolean updateReminder(Context ctx, int reminderid,
			int drugid, String dosage, int activate, long start, long end,
			long refill, int timesPerDay, String takeTimes, String sideEffect) {

		boolean result = true;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("drug_id", drugid);
			values.put("dosage", dosage);
			values.put("activate", activate);
			values.put("start_date", start);
			values.put("end_date", end);
			values.put("times_per_day", timesPerDay);
			values.put("take_time", takeTimes);
			values.put("side_effect", sideEffect);
			values.put("refill_date", refill);
			db.update(REMINDER_TABLE_NAME, values, "id" + "="
					+ reminderid, null);

		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Both the reminder id and the drug id must match, so a reminder id paired with the wrong drug
	 * deletes nothing.
	 */
	public static boolean removeReminder(Context ctx, int drugid, int reminderid) {
		boolean result = true;
		String sql_txt = "delete from " + "p." + REMINDER_TABLE_NAME
				+ " where " + "id" + " = " + reminderid
				+ " and " + "drug_id" + " =" + drugid;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			db.execSQL(sql_txt);
		} catch (SQLiteException e) {
			result = false;

		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Drug ids and names for favorites and user drugs together; union drops duplicate rows, and
	 * there is no order clause.
	 */
	public static SearchParams getDrugDropdownListParams(Context ctx) {
		String selectTxt = "select f.drugid as _id, name.drugname, "
				+ "name.ingred from p.favorite f inner join drug d on"
				+ " d.drugid = f.drugid "
				+ "inner join nameingred name on d.nameingredid = name.nameingredid"
				+ " union "
				+ "select u.drug_id, u.drug_name, "
				+ "u.ingred from p.user_drug u";

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Reminders for catalog drugs get their name through drug and nameingred, and reminders for
	 * user drugs through p.user_drug. Both halves use inner joins, so a reminder whose drug is in
	 * neither is left out. Here _id is the drug id and id is the reminder id.
	 */
	public static SearchParams getReminderDetailParams(Context ctx) {

		String selectTxt = "select r.drug_id as _id, name.drugname, "
				+ "r.activate, r.dosage, r.side_effect, r.start_date, "
				+ "r.end_date, r.times_per_day, r.take_time, r.id as id "
				+ "from p.reminder r "
				+ "inner join drug d on r.drug_id = d.drugid "
				+ "inner join nameingred name on d.nameingredid = name.nameingredid"
				+ " union "
				+ "select r.drug_id, u.drug_name, r.activate, r.dosage, "
				+ "r.side_effect, r.start_date, r.end_date, "
				+ "r.times_per_day, r.take_time, r.id "
				+ "from p.reminder r inner join p.user_drug u on u.drug_id = r.drug_id";

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Raw reminder rows with the reminder id as _id; the refill date is not among the columns.
	 */
	public static SearchParams getReminderParams(Context ctx) {

		String selectTxt = "select id as _id, drug_id, dosage, activate, "
				+ "start_date, end_date, times_per_day, take_time, side_effect "
				+ "from " + "p." + REMINDER_TABLE_NAME;

		return new SearchParams(ctx, selectTxt, null, null);
	}

	/**
	 * Returns null when no reminder has the id. Null dosage and side effect become empty text,
	 * while take times are passed through as stored, null included.
	 */
	public static Reminder getReminderById(Context ctx, long reminderid){
		Reminder result = null;
		
		String selectTxt = "select id as _id, drug_id, dosage, activate, "
				+ "start_date, end_date, times_per_day, take_time, side_effect, refill_date "
				+ "from " + "p." + REMINDER_TABLE_NAME + " where id=" + reminderid;
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor cursor = db.rawQuery(selectTxt, null);
		
		if (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int drugId = cursor.getInt(1);
			
			String dosageStr,takeTimesStr,sideEffectStr;
			if (cursor.getString(2) != null)
				dosageStr = cursor.getString(2);
			else
				dosageStr = "";
			
			int activate = cursor.getInt(3);
			long start = cursor.getLong(4);
			long end = cursor.getLong(5);
			int times = cursor.getInt(6);
			takeTimesStr = cursor.getString(7);
			
			if (cursor.getString(8) != null)
				sideEffectStr = cursor.getString(8);
			else
				sideEffectStr = "";

			long refill = cursor.getLong(9);
			
			result = new Reminder(id, drugId,dosageStr, activate, start, end,
					refill, times, takeTimesStr, sideEffectStr);
		}
		cursor.close();
		db.close();

		return result;
	}

	/**
	 * Changes only the activate column of one reminder; the other columns keep their values.
	 */
	public static boolean updateReminderActiviate(Context ctx, int reminderid,
			int activate) {
		boolean result = true;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("activate", activate);

			db.update(REMINDER_TABLE_NAME, values, "id" + "="
					+ reminderid, null);

		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Returns true and raises an alert dialog when any reminder refers to the drug, and false when
	 * none does. A SQLite error also yields false, which callers cannot tell apart from not used.
	 */
	public static boolean drugUsedInReminder(Context ctx, long drugid) {
		boolean result;
		String sql_txt = "select drug_id as _id, id from "
				+ "p." + REMINDER_TABLE_NAME + " where " + "drug_id" + " = "
				+ drugid;

		String errMessage = "This drug is already used in reminder.";

		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			Cursor cursor = db.rawQuery(sql_txt, null);
			if (cursor.moveToNext()) {
				cursor.close();
				Utility.raiseAlertDialog(ctx, errMessage);
				result = true;
			} else {
				cursor.close();
				result = false;

			}
		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	// Drug notification related
	public static SearchParams getNotificationListParams(Context ctx) {
		String selectTxt = " select id as _id, type, title, message, url, dt, flag from "
				+ "notification_msg";

		String orderbyTxt = " order by _id desc";
		return new SearchParams(ctx, selectTxt, null, orderbyTxt);
	}

	/**
	 * Stores one notification with the date as the given text and the flag as given; returns the
	 * row id, or -1 on failure.
	 */
	public static long addNotificationMessage(Context ctx, int type,
			String title, String message, String url, String date, int flag) {
		long result = 0;

		String notification_table = "notification_msg";
		SQLiteDatabase db = null;
		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("title", title);
			values.put("message", message);
			values.put("url", url);
			values.put("dt", date);
			values.put("flag", flag);
			result = db.insert(notification_table, null, values);
		} catch (SQLiteException e) {
			result = -1;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	/**
	 * Sets the flag of one notification by id; true even when no row has that id.
	 */
	public static boolean updateNotificationFlag(Context ctx, long id, int flag) {
		String notification_table = "notification_msg";
		boolean result = true;
		SQLiteDatabase db = null;

		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("flag", flag);
			db.update(notification_table, values,
					"id" + "=" + id, null);
		} catch (SQLiteException e) {
			result = false;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

	// My meds notification log related
	public static SearchParams getMyMedsLogListParams(Context ctx) {
		String table_name = "med_log";
		String selectTxt = " select id as _id, drug_id, drug_name, dosage, take_time from "
				+ table_name;

		String orderbyTxt = " order by _id desc";
		return new SearchParams(ctx, selectTxt, null, orderbyTxt);
	}

	/**
	 * Appends one log entry with the drug's name copied in, so the entry keeps its name after the
	 * drug itself is removed, since no removal here touches med_log. The take time is stored as
	 * the given long. Returns the row id, or -1 on failure.
	 */
	public static long addMyMedsLog(Context ctx, int drugId, String drugName, 
			String dosage, long takeTime ) {
		long result = 0;

		String table_name = "med_log";
		SQLiteDatabase db = null;
		try {
			db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
			ContentValues values = new ContentValues();
			values.put("drug_id", drugId);
			values.put("drug_name", drugName);
			values.put("dosage", dosage);
			values.put("take_time", takeTime);
			result = db.insert(table_name, null, values);
		} catch (SQLiteException e) {
			result = -1;
		} finally {
			if (db != null) 
				db.close();
		}
		return result;
	}

}

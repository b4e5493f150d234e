/*
 * Builds, sends and parses the delimited request and reply messages of an enrollment check and a
 * payer-authentication exchange with an MPI server. Callers fill the card and order fields through
 * the setters, then call argBuildParam to validate them and serialize them into a body of
 * backtick- and pipe-separated name/value pairs. verifyEnrollment or validatePayerAuth then send
 * that body either over a raw socket (commonWork) or as an HTTP form post with an optional
 * signature (commonWork2mpi). Both transports prefix an 11-character header of body length,
 * message type and error code, and hand a successful reply body to splitPair, which fills the
 * result table read by getResult and the named getters. errCode, errDetail, resVal and the two
 * tables are instance state that each call overwrites, so the getters reflect only the latest
 * call.
 */
package com.solrevex.ansim.vbv_mpi;

import com.solrevex.ansim.vbv_mpi.crypto.SEEDUtil;
import com.solrevex.ansim.vbv_mpi.crypto.dataSHA256Enc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class mpiabroadVbV
{
	/**
	 * Static formatters are shared by every instance; SimpleDateFormat keeps parse state
	 * internally, so checkExpiry and checkRecurExpiry lock on them before use.
	 */
	private static final SimpleDateFormat EXPIRY_DATE_FORMAT = new SimpleDateFormat("yyMM");
	private static final SimpleDateFormat RECUR_EXPIRY_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Fallbacks that commonWork writes into mpiAddress and mpiPort when no address or a zero port
	 * was given.
	 */
	private static final String ADDR = "127.0.0.1";
	private static final int PORT = 5101;
	/**
	 * Both timeouts are in seconds; commonWork multiplies them by 1000 for the socket, and the
	 * same numbers are passed unchanged to quickHttpSend.doPostRequest.
	 */
	private int socket_ConnectTimeOut = 10;
	private int socket_ReadTimeOut = 10;

	/**
	 * The three header fields add up to 11 characters, e.g. a 5-byte body sent as an enrollment
	 * request gets the header 00005VEQ000.
	 */
	private static final int LENGTH_LEN = 5;	// Size of the length field in bytes
	private static final int MSGTYPE_LEN = 3;	// Size of the message type field
	private static final int ERRCOD_LEN = 3;	// Size of the error code field
	/**
	 * toEscape writes each of these three special characters as ESCCHR followed by D1ESCH, D2ESCH
	 * or ESCCHR, so values may contain them without splitting the body.
	 */
	private static final char DELMT1 = '`';		// First delimiter
	private static final char DELMT2 = '|';		// Second delimiter
	private static final char ESCCHR = '^';		// Escape character
	private static final char D1ESCH = '~';		// Delimiter 1 escape character
	private static final char D2ESCH = '\\';		// Delimiter 2 escape character

	/**
	 * Request types go into the header's type field; verifyEnrollment accepts a VES or PAQ reply
	 * as success, while validatePayerAuth accepts only PAS.
	 */
	private static final String REQ_VEQ = "VEQ";	// Enrollment Request
	private static final String REQ_PAS = "PAS";	// Payer Authentication Request
	private static final String RES_VES = "VES";	// Enrollment Response
	private static final String RES_PAQ = "PAQ";	// Enrollment Response
	private static final String RES_PAS = "PAS";	// Payer Authentication Response
	/**
	 * An IER reply is logged and treated as a failure by both transports and by setRESMessage,
	 * even when it carries a body.
	 */
	private static final String RES_IER = "IER";	// Internal Error in MPI Server

	/**
	 * Both stay unset (null and 0) unless a constructor supplies them; commonWork then fills in
	 * ADDR and PORT.
	 */
	private String mpiAddress;						// ip address of MPI
	private int    mpiPort;							// port of MPI

	/**
	 * Message type from the last parsed reply header, compared against the RES_ constants; the
	 * verify methods read it only after their own transport call returned true, so it has been set
	 * by that call.
	 */
	private String resVal = null;
	/**
	 * Holds argBuildParam's outcome ("998" for a missing field, "999" for a bad format, null on
	 * success) or, after a transport call, the 3-character error field of the reply header; the
	 * two uses overwrite each other.
	 */
	private String errCode = null;
	/**
	 * Reason for the last argBuildParam failure; argBuildParam resets it to null, while the
	 * transport methods leave it as is.
	 */
	private String errDetail;
	/**
	 * Outgoing pairs keyed by upper-cased name; entries are replaced per key but nothing removes
	 * them, so values from an earlier build stay in later messages. Hashtable enumeration order is
	 * unspecified, so the body lists fields in no fixed order.
	 */
	private Hashtable<String,String> _toBeSent = new Hashtable<String,String>();
	/**
	 * Reply pairs keyed by upper-cased name, cleared and refilled by each splitPair call.
	 */
	private Hashtable<String,String> _result = new Hashtable<String,String>();

	/**
	 * Raw inputs from the setters; argBuildParam validates them and rewrites install, description,
	 * name, url and both recurrence fields before copying them into _toBeSent.
	 */
	private String cardNo;
	private String purchAmount;
	private String exponent;
	private String currency;
	private String expiry;
	private String country;
	private String install;
	private String recurFrequency;
	private String recurExpiry;
	private String description;
	private String device;
	private String userId;
	private String mid;
	private String cardCode;
	private String name;
	private String url;
	private String transId;
	private String accept;
	private String userAgent;
	private String returnURL;

	public mpiabroadVbV() {
	}

	/**
	 * Each overload calls this() and sets only what it is given; an unset port stays 0 and is
	 * replaced by PORT at send time.
	 */
	public mpiabroadVbV(String _mpiAddress) {
		this();
		mpiAddress = _mpiAddress;
	}

	public mpiabroadVbV(int _mpiPort) {
		this();
		mpiPort = _mpiPort;
	}

	public mpiabroadVbV(String _mpiAddress, int _mpiPort) {
		this();
		mpiAddress = _mpiAddress;
		mpiPort = _mpiPort;
	}

	public int getReadTimeOut()
	{
		return socket_ReadTimeOut;
	}

	/**
	 * Value is in seconds; commonWork2mpi with a positive tmout also overwrites it for all later
	 * calls on this instance.
	 */
	public void setReadTimeOut(int tmOut)
	{
		this.socket_ReadTimeOut = tmOut;
	}

	public int getConnectTimeOut()
	{
		return socket_ConnectTimeOut;
	}

	public void setConnectTimeOut(int tmOut)
	{
		this.socket_ConnectTimeOut = tmOut;
	}

	/**
	 * Validates the order fields and serializes them into the request body, returning null on
	 * failure with errCode and errDetail set. Checks stop at the first failing field in the order
	 * written, e.g. an empty card number together with an empty currency reports only "[card No]".
	 * A non-numeric currency or exponent passes these checks and makes getFormatedAmount throw
	 * NumberFormatException out of this method.
	 */
	public String argBuildParam()
	{
		// Normalizing install to "" lets the later !install.equals("") test skip the installment
		// checks without a null test.
		if ((this.install == null) || (this.install.trim().equals("")))
		{
			this.install = "";
		}
		// "998" marks a missing required field; once all are present it becomes "999" while only
		// format checks remain.
		this.errCode = "998";
		this.errDetail = null;

		if ((this.cardNo == null) || (this.cardNo.trim().equals("")))
		{
			this.errDetail = "[card No]";
		}
		else if ((this.purchAmount == null) || (this.purchAmount.trim().equals("")))
		{
			this.errDetail = "[purchase amount]";
		}
		else if ((this.currency == null) || (this.currency.trim().equals("")))
		{
			this.errDetail = "[currency code]";
		}
		else if ((this.exponent == null) || (this.exponent.trim().equals("")))
		{
			this.errDetail = "[exponent]";
		}
		else if ((this.expiry == null) || (this.expiry.trim().equals("")))
		{
			this.errDetail = "[expiry]";
		}
		else if ((this.country == null) || (this.country.trim().equals("")))
		{
			this.errDetail = "[country code]";
		}
		if (this.errDetail != null)
		{
			return null;
		}

		this.errCode = "999";
		// checkLength and checkDigit return true on failure, so each branch fires when the value
		// is bad; lengths are counted in bytes of the default charset.
		if (checkLength(this.cardNo, 13, 19))
		{
			this.errDetail = "Card No Length must be between 13 and 19 characters.";
		}
		else if (checkDigit(this.cardNo))
		{
			this.errDetail = "Card No must be numeric digits.";
		}
		else if (checkLength(this.purchAmount, 1, 12))
		{
			this.errDetail = "Purchase amount Length must be between 1 and 12 characters.";
		}
		else if (checkDigit(this.purchAmount))
		{
			this.errDetail = "Purchase amount must be numeric digits.";
		}
		else if (checkExpiry())
		{
			this.errDetail = "Expiry must be date format(YYMM).";
		}
		else if (checkLength(this.country, 3))
		{
			this.errDetail = "Country Code Length must be 3.";
		}
		else if (checkDigit(this.country))
		{
			this.errDetail = "Country Code must be numeric digits.";
		}
		else if (Integer.parseInt(this.country) >= 900)
		{
			this.errDetail = "Country Code value not permitted.";
		}
		else if (!this.install.equals(""))
		{
			// A non-empty installment must be at most 3 bytes, all digits and above 1, e.g. "1"
			// fails and "12" passes.
			if (checkLength(this.install, 0, 3))
			{
				Utils.outPrintln("[VbVVbVMpiVer2.java] checkLength(install, 0, 3)");
				this.errDetail = "Installment Length must be between 0 and 3.";
			}
			else if (checkDigit(this.install))
			{
				Utils.outPrintln("[VbVVbVMpiVer2.java] checkDigit(install) ==>" + checkDigit(this.install));
				this.errDetail = "If not empty, Installment must be numeric digits.";
			}
			else if (Integer.parseInt(this.install) <= 1)
			{
				Utils.outPrintln("[VbVVbVMpiVer2.java] Integer.parseInt(install)==> " + Integer.parseInt(this.install));
				this.errDetail = "If not empty, Installment must be greater than 1.";
			}
			// Reparsing strips leading zeros, e.g. "003" becomes "3", so the plain number is sent.
			if (this.errDetail == null)
			{
				this.install = String.valueOf(Integer.parseInt(this.install));
			}
		}
		if (this.errDetail != null)
		{
			return null;
		}
		// Recurrence inputs are cleared here regardless of what the setters stored, so the
		// recurrence block below sees empty strings.
		this.recurFrequency = "";
		this.recurExpiry = "";

		if (this.errDetail != null)
		{
			return null;
		}
		// Description falls back to "no_desc" when blank or when its byte length differs from its
		// char length, which happens for any multi-byte character in the default charset; only
		// single-byte text reaches the 125-byte limit.
		if ((this.description == null) || (this.description.trim().equals("")))
		{
			this.description = "no_desc";
		}
		else if (this.description.length() != this.description.getBytes().length)
		{
			this.description = "no_desc";
		}
		else if (checkLength(this.description, 0, 125))
		{
			this.errDetail = "Order Description Length must be between 0 and 125.";
		}
		if (this.errDetail != null)
		{
			return null;
		}
		// Name and URL are defaulted rather than rejected: a blank name or "RedirectShop" becomes
		// "PayerAuthService", and a URL not starting with "http" is replaced by the built-in
		// merchant URL.
		if ((this.name == null) || (this.name.trim().equals("")) || (this.name.equals("RedirectShop")))
		{
			this.name = "PayerAuthService";
		}
		if ((this.url == null) || !this.url.startsWith("http"))
		{
			this.url = "http://www.merchant.example";
		}

		// Gives a currency prefix plus decimal amount, e.g. currency "840", exponent "2" and
		// purchAmount "1000" give "USD 10.00"; an unlisted currency gives the unsupported-currency
		// text instead of failing.
		String amount = getFormatedAmount();
		// addParams upper-cases each key, so these go out as PAN, EXPIRY and so on, with null
		// values sent as empty strings.
		addParams("pan", this.cardNo);
		addParams("expiry", this.expiry);
		addParams("purchAmount", this.purchAmount);
		addParams("amount", amount);
		addParams("desc", this.description);
		addParams("exponent", this.exponent);
		// Currency is zero-padded to three digits, e.g. "36" becomes "036"; longer values are sent
		// as given.
		addParams("currency", leftPad(3, this.currency, '0'));

		addParams("deviceCategory", this.device);
		addParams("accept", this.accept);
		addParams("userAgent", this.userAgent);
		addParams("TransID", this.transId);
		addParams("Name", this.name);
		addParams("Country", this.country);
		addParams("Url", this.url);
		addParams("userID", this.userId);
		addParams("mID", this.mid);
		addParams("cardCode", this.cardCode);
		addParams("returnURL", this.returnURL);

		// Both recurrence fields were set to "" above, so the grouped first part and the final
		// test are both false and no FREQUENCY or ENDRECUR pair is added.
		if ((this.recurFrequency != null) && (!this.recurFrequency.trim().equals("")) && (this.recurExpiry != null) || (!this.recurExpiry.trim().equals("")))
		{
			addParams("frequency", this.recurFrequency);
			addParams("endRecur", this.recurExpiry);
		}
		if ((this.install != null) && (!this.install.trim().equals("")))
		{
			addParams("install", this.install);
		}
		// Body format: a backtick before each pair and one at the end, with name and escaped value
		// split by a pipe, e.g. `EXPONENT|2`CURRENCY|840`.
		Enumeration<String> names = this._toBeSent.keys();

		StringBuffer sb = new StringBuffer();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			sb.append(DELMT1).append(name).append(DELMT2).append(toEscape(this._toBeSent.get(name)));
		}
		sb.append(DELMT1);
		// Clearing errCode is how callers of getErrorCode see success.
		this.errCode = null;

		return sb.toString();
	}

	/**
	 * Runs the same validation and serialization as the no-argument overload, then encrypts
	 * selected values with SEEDUtil.SEED_CBC_Encrypt under seedKey and seedInitV; with either
	 * argument null or empty it delegates to the no-argument overload. It also rejects a purchase
	 * amount of exactly "0" and logs each failure through Utils.errPrintln.
	 */
	public String argBuildParam(String seedKey, String seedInitV)
	{
		if ((seedKey == null) || (seedKey.equals("")) || (seedInitV == null) || (seedInitV.equals("")))
		{
			return argBuildParam();
		}
		if ((this.install == null) || (this.install.trim().equals("")))
		{
			this.install = "";
		}
		this.errCode = "998";
		this.errDetail = null;

		if ((this.cardNo == null) || (this.cardNo.trim().equals("")))
		{
			this.errDetail = "[card No]";
		}
		else if ((this.purchAmount == null) || (this.purchAmount.trim().equals("")) || (this.purchAmount.equals("0")))
		{
			this.errDetail = "[purchase amount]";
		}
		else if ((this.currency == null) || (this.currency.trim().equals("")))
		{
			this.errDetail = "[currency code]";
		}
		else if ((this.exponent == null) || (this.exponent.trim().equals("")))
		{
			this.errDetail = "[exponent]";
		}
		else if ((this.expiry == null) || (this.expiry.trim().equals("")))
		{
			this.errDetail = "[expiry]";
		}
		else if ((this.country == null) || (this.country.trim().equals("")))
		{
			this.errDetail = "[country code]";
		}
		if (this.errDetail != null)
		{
			Utils.errPrintln("Param Error : " + this.errDetail);
			return null;
		}

		this.errCode = "999";
		if (checkLength(this.cardNo, 13, 19))
		{
			this.errDetail = "Card No Length must be between 13 and 19 characters.";
		}
		else if (checkDigit(this.cardNo))
		{
			this.errDetail = "Card No must be numeric digits.";
		}
		else if (checkLength(this.purchAmount, 1, 12))
		{
			this.errDetail = "Purchase amount Length must be between 1 and 12 characters.";
		}
		else if (checkDigit(this.purchAmount))
		{
			this.errDetail = "Purchase amount must be numeric digits.";
		}
		else if (checkExpiry())
		{
			this.errDetail = "Expiry must be date format(YYMM).";
		}
		else if (checkLength(this.country, 3))
		{
			this.errDetail = "Country Code Length must be 3.";
		}
		else if (checkDigit(this.country))
		{
			this.errDetail = "Country Code must be numeric digits.";
		}
		else if (Integer.parseInt(this.country) >= 900)
		{
			this.errDetail = "Country Code value not permitted.";
		}
		else if (!this.install.equals(""))
		{
			if (checkLength(this.install, 0, 3))
			{
				System.out.println("[VbVVbVMpiVer2.java] checkLength(install, 0, 3)");
				this.errDetail = "Installment Length must be between 0 and 3.";
			}
			else if (checkDigit(this.install))
			{
				System.out.println("[VbVVbVMpiVer2.java] checkDigit(install) ==>" + checkDigit(this.install));
				this.errDetail = "If not empty, Installment must be numeric digits.";
			}
			else if (Integer.parseInt(this.install) <= 1)
			{
				System.out.println("[VbVVbVMpiVer2.java] Integer.parseInt(install)==> " + Integer.parseInt(this.install));
				this.errDetail = "If not empty, Installment must be greater than 1.";
			}
			if (this.errDetail == null)
			{
				this.install = String.valueOf(Integer.parseInt(this.install));
			}
		}
		if (this.errDetail != null)
		{
			Utils.errPrintln("Param Error : " + this.errDetail);
			return null;
		}
		this.recurFrequency = "";
		this.recurExpiry = "";

		if ((this.description == null) || (this.description.trim().equals("")))
		{
			this.description = "no_desc";
		}
		else if (this.description.length() != this.description.getBytes().length)
		{
			this.description = "no_desc";
		}
		else if (checkLength(this.description, 0, 125))
		{
			this.errDetail = "Order Description Length must be between 0 and 125.";
		}
		if (this.errDetail != null)
		{
			Utils.errPrintln("Param Error : " + this.errDetail);
			return null;
		}
		if ((this.name == null) || (this.name.trim().equals("")) || (this.name.equals("RedirectShop")))
		{
			this.name = "PayerAuthService";
		}
		if ((this.url == null) || !this.url.startsWith("http"))
		{
			this.url = "http://www.merchant.example";
		}

		String amount = getFormatedAmount();
		addParams("pan", this.cardNo);
		addParams("expiry", this.expiry);
		addParams("purchAmount", this.purchAmount);
		addParams("amount", amount);
		addParams("desc", this.description);
		addParams("exponent", this.exponent);
		addParams("currency", leftPad(3, this.currency, '0'));

		addParams("deviceCategory", this.device);
		addParams("accept", this.accept);
		addParams("userAgent", this.userAgent);
		addParams("TransID", this.transId);
		addParams("Name", this.name);
		addParams("Country", this.country);
		addParams("Url", this.url);
		addParams("userID", this.userId);
		addParams("mID", this.mid);
		addParams("cardCode", this.cardCode);
		addParams("returnURL", this.returnURL);

		if ((this.recurFrequency != null) && (!this.recurFrequency.trim().equals("")) && (this.recurExpiry != null) || (!this.recurExpiry.trim().equals("")))
		{
			addParams("frequency", this.recurFrequency);
			addParams("endRecur", this.recurExpiry);
		}
		if ((this.install != null) && (!this.install.trim().equals("")))
		{
			addParams("install", this.install);
		}
		// Values are read back by upper-cased key because addParams stored them that way; HOSTPWD,
		// MERID and MERPASSWORD are not set anywhere in this method, so they come only from
		// earlier addParams calls by the caller.
		String hostpwd = this._toBeSent.containsKey("hostpwd".toUpperCase()) ? this._toBeSent.get("hostpwd".toUpperCase()) : "";
		String pan = this._toBeSent.containsKey("pan".toUpperCase()) ? this._toBeSent.get("pan".toUpperCase()) : "";
		String pamt = this._toBeSent.containsKey("purchAmount".toUpperCase()) ? this._toBeSent.get("purchAmount".toUpperCase()) : "";
		String exp = this._toBeSent.containsKey("expiry".toUpperCase()) ? this._toBeSent.get("expiry".toUpperCase()) : "";

		String merId = this._toBeSent.containsKey("merID".toUpperCase()) ? this._toBeSent.get("merID".toUpperCase()) : "";
		String merPwd = this._toBeSent.containsKey("merPassword".toUpperCase()) ? this._toBeSent.get("merPassword".toUpperCase()) : "";

		// These checks do not stop at the first hit: each one overwrites errDetail, so the last
		// missing value is the one reported, and errCode is still "999" from the format checks.
		if (Utils.isNull(hostpwd))
		{
			this.errDetail = "Host Password Not Entered !";
		}
		if (Utils.isNull(pan))
		{
			this.errDetail = "PAN Not Entered !";
		}
		if (Utils.isNull(pamt))
		{
			this.errDetail = "Amount Not Entered !";
		}
		if (Utils.isNull(exp))
		{
			this.errDetail = "Expiry Not Entered !";
		}

		if (this.errDetail != null)
		{
			Utils.errPrintln("Param Error : " + this.errDetail);
			return null;
		}
		try
		{
			// Each value replaces its plain form in _toBeSent; merID and merPassword are written
			// back only when Utils.isNotNull accepts them. Every write-back comes after all the
			// encryption calls, so an exception leaves the plain values in _toBeSent and returns
			// null with errDetail prefixed "Encrypt Error : ".
			hostpwd = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, hostpwd);
			pan = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, pan);
			pamt = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, pamt);
			exp = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, exp);

			merId = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, merId);
			merPwd = SEEDUtil.SEED_CBC_Encrypt(seedKey, seedInitV, merPwd);

			addParams("hostpwd", hostpwd);
			addParams("pan", pan);
			addParams("expiry", exp);
			addParams("purchAmount", pamt);
			if (Utils.isNotNull(merId))
			{
				addParams("merID", merId);
			}
			if (Utils.isNotNull(merPwd))
			{
				addParams("merPassword", merPwd);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.errDetail = "Encrypt Error : " + e.getMessage();
			return null;
		}

		Enumeration<String> names = this._toBeSent.keys();

		StringBuffer sb = new StringBuffer();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			sb.append(DELMT1).append(name).append(DELMT2).append(toEscape(this._toBeSent.get(name)));
		}
		sb.append(DELMT1);
		this.errCode = null;

		return sb.toString();
	}

	/**
	 * The named getters read pairs from the last parsed reply; keys match regardless of case, and
	 * a missing key gives "" rather than null.
	 */
	public String getEnrolled()
	{
		return getResult("enrolled");
	}

	public String getPAReq()
	{
		return getResult("PAReq");
	}

	/**
	 * Reads URL from the reply table, which is separate from the request's URL entry in _toBeSent.
	 */
	public String getAcsUrl()
	{
		return getResult("url");
	}

	public String getXid()
	{
		return getResult("xid");
	}

	public String getEci()
	{
		return getResult("eci");
	}

	public String getCavv()
	{
		return getResult("cavv");
	}

	public String getVerifyResult()
	{
		return getResult("verifyResult");
	}

	public String getStatus()
	{
		return getResult("status");
	}

	/**
	 * Not from the reply table: returns errCode, whose meaning depends on whether argBuildParam or
	 * a transport call ran last.
	 */
	public String getErrorCode()
	{
		return errCode;
	}

	public String getIReqCode()
	{
		return getResult("iReqCode");
	}

	public String getIReqDetail()
	{
		return getResult("iReqDetail");
	}

	/**
	 * Sends one request over a new TCP socket and reads one reply, returning true only when the
	 * reply has a non-empty body and a VES, PAQ or PAS type, in which case _result has been
	 * refilled. resVal and errCode are set from any reply header that was read, even when false
	 * follows. Exceptions are printed and turned into false.
	 */
	private boolean commonWork(String strReq, String strArg)
	{
		// Defaults are written back into the fields, so they persist for later calls on this
		// instance.
		if (this.mpiAddress == null)
		{
			this.mpiAddress = ADDR;
		}
		if (this.mpiPort == 0)
		{
			this.mpiPort = PORT;
		}
		SocketAddress socketAddress = null;
		Socket socket;
		try
		{
			socketAddress = new InetSocketAddress(this.mpiAddress, this.mpiPort);
			socket = null;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			return false;
		}
		try
		{
			socket = new Socket();
			// The read timeout is set before connecting so it already covers the first read; both
			// timeouts are seconds turned into milliseconds.
			socket.setSoTimeout(this.socket_ReadTimeOut * 1000);

			socket.connect(socketAddress, this.socket_ConnectTimeOut * 1000);

			OutputStream os = socket.getOutputStream();
			BufferedInputStream is = new BufferedInputStream(socket.getInputStream());

			// The length counts bytes in the default charset, not chars, as in makeREQMessage and
			// commonWork2mpi. A body longer than 99999 bytes makes the substring end negative, and
			// the exception is caught below as false.
			byte[] byteArg = strArg.getBytes();
			String strHdr = String.valueOf(byteArg.length);
			strHdr = "00000".substring(0, LENGTH_LEN - strHdr.length()) + strHdr;

			// For example, a 5-byte VEQ body gives the header "00005VEQ000".
			strHdr += strReq + padding('0', ERRCOD_LEN);

			byte[] byteHdr = strHdr.getBytes();
			try
			{
				os.write(byteHdr);
				os.write(byteArg);
				os.flush();
			}
			catch (SocketException e)
			{
				e.printStackTrace();
				return false;
			}
			try
			{
				// The request header array is reused as the reply buffer, 11 bytes long in an
				// ASCII-compatible default charset; readFully blocks until all of them arrive or
				// the read timeout fires.
				new DataInputStream(is).readFully(byteHdr, 0, byteHdr.length);
			}
			catch (SocketException e)
			{
				e.printStackTrace();
				return false;
			}
			// A non-numeric length field throws NumberFormatException, which the outer catch turns
			// into false.
			String strLen = new String(byteHdr, 0, LENGTH_LEN);
			Integer intLen = Integer.valueOf(strLen);

			int len = intLen.intValue();
			this.resVal = new String(byteHdr, LENGTH_LEN, MSGTYPE_LEN);

			this.errCode = new String(byteHdr, LENGTH_LEN + MSGTYPE_LEN, ERRCOD_LEN);

			if (len > 0)
			{
				// A single read may return fewer bytes than asked, so the loop keeps reading into
				// the remaining slice until len bytes are in.
				byte[] byteRes = new byte[len];
				try
				{
					int entLen = byteRes.length;
					int curPos = 0;
					while (curPos < entLen)
					{
						int curRead = is.read(byteRes, curPos, entLen - curPos);
						curPos += curRead;
					}
				}
				catch (SocketException e)
				{
					e.printStackTrace();
					return false;
				}
				String strRes = new String(byteRes, 0, byteRes.length);
				if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)) || (this.resVal.equals(RES_PAS)))
				{
					splitPair(strRes);
					return true;
				}

				if (this.resVal.equals(RES_IER))
				{
					Utils.errPrintln("*** Server internal error ***");
					return false;
				}

				Utils.errPrintln("*** Unknown response code (" + this.resVal + ") ***");

				return false;
			}

			// A zero length is logged and falls through to return false after the socket is
			// closed.
			Utils.errPrintln("*** Zero length data (code=" + this.resVal + ") ***");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (Exception e)
			{}
		}
		return false;
	}

	/**
	 * A positive tmout replaces socket_ReadTimeOut on the instance before delegating, so it also
	 * applies to later calls; zero or negative keeps the current value.
	 */
	private boolean commonWork2mpi(String url, String strReq, String strArg, String signKey, int tmout)
	{
		if (tmout > 0)
		{
			this.socket_ReadTimeOut = tmout;
		}
		return commonWork2mpi(url, strReq, strArg, signKey);
	}

	/**
	 * Sends the request as an HTTP form post through quickHttpSend and parses the reply text with
	 * the same 11-character header layout as commonWork. When signKey is present the request
	 * carries a sign field from dataSHA256Enc.encrypt, and the reply's signature is checked
	 * against the same key. Returns true only for a non-empty VES, PAQ or PAS reply; every
	 * exception becomes false.
	 */
	private boolean commonWork2mpi(String url, String strReq, String strArg, String signKey)
	{
		try
		{
			String enCodeParam = "";
			try
			{
				// The body is URL-encoded for the form field, while the header length below counts
				// the raw, unencoded body bytes.
				enCodeParam = URLEncoder.encode(strArg, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return false;
			}
			byte[] byteArg = strArg.getBytes();
			String strHdr = String.valueOf(byteArg.length);
			strHdr = "00000".substring(0, LENGTH_LEN - strHdr.length()) + strHdr;

			strHdr += strReq + padding('0', ERRCOD_LEN);

			String ResData = "";
			// The header goes out unencoded, e.g. ReqData=00005VEQ000 followed by the encoded
			// body.
			String ReqData = "ReqData=" + strHdr + enCodeParam;
			String signData = "";
			if (Utils.isNotNull(signKey))
			{
				// The signed text is header, raw body and key joined together, not the encoded
				// form that is transmitted.
				signData = dataSHA256Enc.encrypt(strHdr + strArg + signKey);
				ReqData += "&sign=" + signData;
			}
			quickHttpSend qhs = new quickHttpSend();
			try
			{
				try
				{
					ResData = qhs.doPostRequest(url, ReqData, this.socket_ReadTimeOut, this.socket_ConnectTimeOut);

					// A signed reply has the form payload&sign&signature; any other number of
					// parts leaves ResData whole and signData empty.
					String[] rData = ResData.split("&sign&");
					signData = "";
					if (rData.length == 2)
					{
						ResData = rData[0];
						signData = rData[1];
					}

					// Verification runs when either side has a value, so a signed reply is checked
					// even without a local key; when signKey is set but the reply is unsigned, the
					// empty signData is compared with the computed digest of payload plus signKey.
					if (Utils.isNotNull(signKey) || Utils.isNotNull(signData))
					{
						String checkSign = dataSHA256Enc.encrypt(ResData + signKey);

						if (signData == null || !signData.equals(checkSign))
						{
							Utils.errPrintln("Response Message sign check error. parameter sign=" + signData + ", check Sign=" + checkSign);

							return false;
						}
					}
				}
				catch (Exception e)
				{
					Utils.errPrintln("Exception : " + e.getMessage());
					e.printStackTrace();
					return false;
				}
			}
			finally
			{
				qhs = null;
			}

			// Header fields are cut by character position; a reply shorter than 11 characters
			// throws, and the outer catch turns that into false.
			String strLen = ResData.substring(0, LENGTH_LEN);
			int len = Integer.valueOf(strLen).intValue();
			this.resVal = ResData.substring(LENGTH_LEN, LENGTH_LEN + MSGTYPE_LEN);
			this.errCode = ResData.substring(LENGTH_LEN + MSGTYPE_LEN, LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN);
			if (len > 0)
			{
				// The body is everything after the header; the length field is only tested for
				// being above zero, never matched against the body.
				String strRes = ResData.substring(LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN, ResData.length());
				if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)) || (this.resVal.equals(RES_PAS)))
				{
					splitPair(strRes);
					return true;
				}
				if (this.resVal.equals(RES_IER))
				{
					Utils.errPrintln("*** Server internal error ***");
					return false;
				}

				Utils.errPrintln("*** Unknown response code (" + this.resVal + ") ***");

				return false;
			}
			Utils.errPrintln("*** Zero length data (code=" + this.resVal + ") ***");
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds header plus body without sending, for callers with their own transport; returns ""
	 * when the header cannot be built, e.g. for a null strArg or a body over 99999 bytes.
	 */
	public String makeREQMessage(String msgType, String strArg) throws Exception
	{
		String strHdr = "";
		try
		{
			strHdr = String.valueOf(strArg.getBytes().length);
			strHdr = "00000".substring(0, LENGTH_LEN - strHdr.length()) + strHdr;

			strHdr += msgType + padding('0', ERRCOD_LEN);
		}
		catch (Exception e)
		{
			return "";
		}
		return strHdr + strArg;
	}

	/**
	 * Parses a complete reply string (header and body) obtained elsewhere, setting resVal and
	 * errCode and, for a non-empty VES, PAQ or PAS reply, refilling _result. Returns splitPair's
	 * result in that case and false otherwise; input shorter than 11 characters or with a
	 * non-numeric length field throws to the caller.
	 */
	public boolean setRESMessage(String strArg) throws Exception
	{
		boolean success = false;
		String strHdr = strArg.substring(0, LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN);
		Utils.outPrintln("[setRESMessage] strHdr=" + strHdr);
		String strLen = strHdr.substring(0, LENGTH_LEN);
		Integer intLen = Integer.valueOf(strLen);
		int len = intLen.intValue();
		this.resVal = strHdr.substring(LENGTH_LEN, LENGTH_LEN + MSGTYPE_LEN);
		this.errCode = strHdr.substring(LENGTH_LEN + MSGTYPE_LEN, LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN);
		if (len > 0)
		{
			String strRes = strArg.substring(LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN, strArg.length());
			if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)) || (this.resVal.equals(RES_PAS)))
			{
				success = splitPair(strRes);
				return success;
			}

			if (this.resVal.equals(RES_IER))
			{
				Utils.outPrintln(" Server internal error [ " + this.resVal + " ]");
				return success;
			}

			Utils.outPrintln(" Unknown response code [" + this.resVal + "] ");
			return success;
		}

		Utils.outPrintln(" Zero length data [code=" + this.resVal + "] ");
		return success;
	}

	public String getProperty(String name)
	{
		return getResult(name);
	}

	/**
	 * Serializes whatever is in _toBeSent in the same format as argBuildParam, with no validation
	 * or defaults.
	 */
	public String buildMessage() throws Exception
	{
		StringBuffer sb = new StringBuffer("");
		Enumeration<String> names = this._toBeSent.keys();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			String value = this._toBeSent.get(name);
			value = toEscape(value);
			sb.append(DELMT1).append(name).append(DELMT2).append(value);
		}
		sb.append(DELMT1);
		return sb.toString();
	}

	/**
	 * Sends any message type over the socket path, but answers "Y" only for a VES or PAQ reply, so
	 * a PAS reply gives "N" here.
	 */
	public String reqMessage(String msgType, String msg) throws Exception
	{
		boolean rv = commonWork(msgType, msg);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	public String makeEnrollmentMsg(String param) throws Exception
	{
		return makeREQMessage(REQ_VEQ, param);
	}

	public String makeAuthMsg(String param) throws Exception
	{
		return makeREQMessage(REQ_PAS, param);
	}

	/**
	 * Socket-path enrollment check: "Y" when commonWork succeeded with a VES or PAQ reply, "N" for
	 * a transport or parse failure or any other type; details stay available through the getters.
	 */
	public String verifyEnrollment(String param)
	{
		boolean rv = commonWork(REQ_VEQ, param);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	/**
	 * HTTP-path enrollment check with the same "Y"/"N" rule; a signature mismatch also yields "N".
	 */
	public String verifyEnrollment(String url, String param, String signKey, int tmout)
	{
		boolean rv = commonWork2mpi(url, REQ_VEQ, param, signKey, tmout);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if ((this.resVal.equals(RES_VES)) || (this.resVal.equals(RES_PAQ)))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	/**
	 * Only a PAS reply counts as "Y"; a VES or PAQ reply, though accepted by commonWork, gives
	 * "N".
	 */
	public String validatePayerAuth(String param)
	{
		boolean rv = commonWork(REQ_PAS, param);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if (this.resVal.equals(RES_PAS))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	/**
	 * Same as the four-argument overload with "" passed as signKey.
	 */
	public String validatePayerAuth(String url, String param, int tmout)
	{
		boolean rv = commonWork2mpi(url, REQ_PAS, param, "", tmout);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if (this.resVal.equals(RES_PAS))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	public String validatePayerAuth(String url, String param, String signKey, int tmout)
	{
		boolean rv = commonWork2mpi(url, REQ_PAS, param, signKey, tmout);
		String strRes;
		if (!rv)
		{
			strRes = "N";
		}
		else
		{
			if (this.resVal.equals(RES_PAS))
				strRes = "Y";
			else
				strRes = "N";
		}
		return strRes;
	}

	/**
	 * Parses a body of backtick-separated name|value pairs into _result after clearing it. A pipe
	 * ends the name and a backtick ends the value; a pair is stored only when its value is
	 * non-empty, so "`ECI|`XID|ab`" stores just XID=ab. Escape sequences from toEscape are kept as
	 * they arrive, and the method returns true for any input.
	 */
	private boolean splitPair(String arg)
	{
		this._result.clear();

		int leng = arg.length();
		String name = "";
		String value = "";
		int len = 0;
		int start = 0;
		int count = 0;
		for (int i = 0; i < leng; i++)
		{
			switch (arg.charAt(i))
			{
			case DELMT1:
				if (len > 0)
				{
					// name still holds the text before the most recent pipe, so a segment without
					// its own pipe is stored under the previous name, e.g. "`A|x`y`" leaves A=y.
					value = arg.substring(start, start + len);

					String upperName = name.toUpperCase();
					addResult(upperName, value);
				}
				len = 0;
				start = i + 1;
				count++;
				break;
			case DELMT2:
				name = arg.substring(start, start + len);
				len = 0;
				start = i + 1;
				break;
			default:
				len++;
			}
		}
		return true;
	}

	/**
	 * Upper-cases the key and replaces any earlier value for it.
	 */
	private void addResult(String name, String value)
	{
		String upperName = name.toUpperCase();
		if (this._result.containsKey(upperName))
		{
			this._result.remove(upperName);
		}

		this._result.put(upperName, value);
	}
	/**
	 * Stores a request pair under the upper-cased name, replacing any earlier value; null becomes
	 * "" so toEscape never receives null when the body is built.
	 */
	public void addParams(String name, String value) {
		if (value == null) {
			value = "";
		}

		String upperName = name.toUpperCase();
		if (this._toBeSent.containsKey(upperName)) {
			this._toBeSent.remove(upperName);
		}

		this._toBeSent.put(upperName, value);
	}

	/**
	 * Case-insensitive lookup in the reply table; absent keys give "" so callers need no null
	 * test.
	 */
	public String getResult(String name) {
		String upperName = name.toUpperCase();
		String value = this._result.get(upperName);
		return value == null ? "" : value;
	}

	/**
	 * Returns c repeated len times; padding('0', 3) gives "000" for the header's error field.
	 */
	private String padding(char c, int len)	{
		String res = "";
		for (int i = 0; i < len; i++) {
			res += c;
		}
		return res;
	}
	/**
	 * Returns true on failure, i.e. when any character is not a digit; an empty string returns
	 * false, and Character.isDigit also accepts non-ASCII Unicode digits.
	 */
	private boolean checkDigit(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the default-charset byte length lies outside min..max inclusive, e.g. a 20-digit
	 * card number against 13..19.
	 */
	private boolean checkLength(String str, int min, int max)
	{
		int len = str.getBytes().length;
		if ((len < min) || (len > max))
		{
			return true;
		}
		return false;
	}

	/**
	 * True when the byte length differs from _len, e.g. a 2-digit country code against 3.
	 */
	private boolean checkLength(String str, int _len)
	{
		int len = str.getBytes().length;
		if (len != _len)
		{
			return true;
		}
		return false;
	}

	/**
	 * True when expiry is not a yyMM value that formats back to exactly the same text. The
	 * formatter is lenient by default, so an out-of-range month rolls into another month instead
	 * of throwing, and the round-trip comparison catches that; unparseable text lands in the catch
	 * and also gives true. argBuildParam has already excluded a null expiry.
	 */
	private boolean checkExpiry() {
		try {
			synchronized (EXPIRY_DATE_FORMAT) {
				if (!EXPIRY_DATE_FORMAT.format(EXPIRY_DATE_FORMAT.parse(this.expiry)).equals(this.expiry)) return true;
				EXPIRY_DATE_FORMAT.format(new Date());
			}
			return false;
		} catch (ParseException e) {
		}
		return true;
	}

	/**
	 * True when recurExpiry cannot be parsed as yyyyMMdd; there is no round-trip comparison here,
	 * so lenient rollovers and trailing text after a valid date pass.
	 */
	private boolean checkRecurExpiry()
	{
		try {
			synchronized (RECUR_EXPIRY_DATE_FORMAT) {
				RECUR_EXPIRY_DATE_FORMAT.parse(this.recurExpiry);
			}
			return false;
		}
		catch (ParseException e) {
		}
		return true;
	}

	/**
	 * Inserts a decimal point exponent digits from the right, left-padding with zeros when the
	 * amount is shorter. With exponent 2, "1000" gives "10.00", while "5" is padded to "05",
	 * becomes ".05" and then "0.05". Exponent 0 returns the amount unchanged; a non-numeric
	 * exponent throws NumberFormatException.
	 */
	private String makePoint(String _exponent, String _purchAmount)
	{
		int index = Integer.parseInt(_exponent);
		if (index == 0) {
			return _purchAmount;
		}
		StringBuffer sb = new StringBuffer(_purchAmount);
		if (index > sb.length()) {
			while (index != sb.length()) {
				sb.insert(0, '0');
			}
		}
		sb.insert(sb.length() - index, '.');

		// Occurs when the amount has exactly exponent digits; the leading zero keeps the output a
		// normal decimal.
		if (sb.charAt(0) == '.') {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * Maps the numeric currency code to a three-letter prefix and a space, followed by the decimal
	 * amount from makePoint. currency must parse as an int, or NumberFormatException propagates to
	 * argBuildParam.
	 */
	private String getFormatedAmount()
	{
		StringBuffer sb = new StringBuffer();
		int val = Integer.parseInt(this.currency); switch (val) { case 8:
			sb.append("ALL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 12:
			sb.append("DZD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 31:
			sb.append("AZM ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 32:
			sb.append("ARS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 36:
			sb.append("AUD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 44:
			sb.append("BSD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 48:
			sb.append("BHD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 50:
			sb.append("BDT ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 51:
			sb.append("AMD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 52:
			sb.append("BBD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 60:
			sb.append("BMD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 68:
			sb.append("BOB ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 72:
			sb.append("BWP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 84:
			sb.append("BZD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 90:
			sb.append("SBD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 96:
			sb.append("BND ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 97:
			sb.append("BAM ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 104:
			sb.append("MMK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 108:
			sb.append("BIF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 116:
			sb.append("KHR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 124:
			sb.append("CAD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 132:
			sb.append("CVE ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 136:
			sb.append("KYD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 144:
			sb.append("LKR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 147:
			sb.append("XMF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 152:
			sb.append("CLP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 156:
			sb.append("CNY ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 170:
			sb.append("COP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 188:
			sb.append("CRC ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 191:
			sb.append("HRK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 192:
			sb.append("CUP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 203:
			sb.append("CZK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 208:
			sb.append("DKK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 214:
			sb.append("DOP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 218:
			sb.append("ECS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 230:
			sb.append("ETB ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 232:
			sb.append("ERN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 233:
			sb.append("EEK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 238:
			sb.append("FKP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 242:
			sb.append("FJD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 262:
			sb.append("DJF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 270:
			sb.append("GMD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 292:
			sb.append("GIP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 320:
			sb.append("GTQ ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 324:
			sb.append("GNF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 328:
			sb.append("GYD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 332:
			sb.append("HTG ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 340:
			sb.append("HNL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 344:
			sb.append("HKD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 348:
			sb.append("HUF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 352:
			sb.append("ISK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 356:
			sb.append("INR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 360:
			sb.append("IDR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 364:
			sb.append("IRR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 368:
			sb.append("IQD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 376:
			sb.append("ILS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 388:
			sb.append("JMD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 392:
			sb.append("JPY ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 398:
			sb.append("KZT ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 400:
			sb.append("JOD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 404:
			sb.append("KES ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 408:
			sb.append("KPW ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 410:
			sb.append("KRW ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 414:
			sb.append("KWD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 417:
			sb.append("KGS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 418:
			sb.append("LAK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 422:
			sb.append("LBP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 428:
			sb.append("LVL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 430:
			sb.append("LRD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 434:
			sb.append("LYD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 440:
			sb.append("LTL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 446:
			sb.append("MOP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 454:
			sb.append("MWK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 458:
			sb.append("MYR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 462:
			sb.append("MVR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 478:
			sb.append("MRO ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 480:
			sb.append("MUR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 484:
			sb.append("MXN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 496:
			sb.append("MNT ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 498:
			sb.append("MDL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 504:
			sb.append("MAD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 512:
			sb.append("OMR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 516:
			sb.append("NAD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 524:
			sb.append("NPR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 532:
			sb.append("ANG ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 533:
			sb.append("AWG ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 548:
			sb.append("VUV ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 554:
			sb.append("NZD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 558:
			sb.append("NIO ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 566:
			sb.append("NGN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 578:
			sb.append("NOK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 586:
			sb.append("PKR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 590:
			sb.append("PAB ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 598:
			sb.append("PGK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 600:
			sb.append("PYG ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 604:
			sb.append("PEN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 608:
			sb.append("PHP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 624:
			sb.append("GWP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 626:
			sb.append("TPE ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 634:
			sb.append("QAR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 643:
			sb.append("RUB ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 646:
			sb.append("RWF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 654:
			sb.append("SHP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 678:
			sb.append("STD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 682:
			sb.append("SAR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 690:
			sb.append("SCR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 694:
			sb.append("SLL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 702:
			sb.append("SGD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 703:
			sb.append("SKK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 704:
			sb.append("VND ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 706:
			sb.append("SOS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 710:
			sb.append("ZAR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 716:
			sb.append("ZWD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 736:
			sb.append("SDD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 748:
			sb.append("SZL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 752:
			sb.append("SEK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 756:
			sb.append("CHF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 760:
			sb.append("SYP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 764:
			sb.append("THB ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 778:
			sb.append("TOP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 780:
			sb.append("TTD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 784:
			sb.append("AED ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 788:
			sb.append("TND ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 795:
			sb.append("TMM ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 800:
			sb.append("UGX ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 807:
			sb.append("MKD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 818:
			sb.append("EGP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 826:
			sb.append("GBP ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 834:
			sb.append("TZS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 840:
			sb.append("USD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 858:
			sb.append("UYU ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 860:
			sb.append("UZS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 882:
			sb.append("WST ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 886:
			sb.append("YER ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 894:
			sb.append("ZMK ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 901:
			sb.append("TWD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 936:
			sb.append("GHS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 937:
			sb.append("VEF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 941:
			sb.append("RSD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 943:
			sb.append("MZN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 944:
			sb.append("AZN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 946:
			sb.append("RON ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 949:
			sb.append("TRY ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 950:
			sb.append("XAF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 951:
			sb.append("XCD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 952:
			sb.append("XOF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 953:
			sb.append("XPF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 954:
			sb.append("XEU ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 968:
			sb.append("SRD ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 969:
			sb.append("MGA ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 970:
			sb.append("AFN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 972:
			sb.append("TJS ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 973:
			sb.append("AOA ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 974:
			sb.append("BYR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 975:
			sb.append("BGN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 976:
			sb.append("CDF ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 978:
			sb.append("EUR ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 980:
			sb.append("UAH ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 981:
			sb.append("GEL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 985:
			sb.append("PLN ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		case 986:
			sb.append("BRL ");
			sb.append(makePoint(this.exponent, this.purchAmount)); break;
		// An unlisted code, e.g. "999", yields this text with its trailing newline instead of an
		// amount, and argBuildParam sends it as AMOUNT all the same.
		default:
			sb.append("Not supported currency.\n"); break;
		}

		return sb.toString();
	}

	/**
	 * Setters only store the value; validation and defaults are applied later by argBuildParam.
	 */
	public void setAccept(String accept) {
		this.accept = accept;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * Overwrites errCode directly; the next argBuildParam or transport call replaces it again.
	 */
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPurchAmount(String purchAmount) {
		this.purchAmount = purchAmount;
	}

	/**
	 * A preset value is not what the verify methods compare, since they read resVal only after
	 * their own transport call has set it.
	 */
	public void setResVal(String resVal) {
		this.resVal = resVal;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	/**
	 * Null after a successful argBuildParam; otherwise the message of the last check that failed
	 * there.
	 */
	public String getErrDetail() {
		return this.errDetail;
	}

	/**
	 * Both recurrence values are cleared to "" by argBuildParam, so what is set here does not
	 * reach the request body.
	 */
	public void setRecurExpiry(String recurExpiry) {
		this.recurExpiry = recurExpiry;
	}

	public void setRecurFrequency(String recurFrequency) {
		this.recurFrequency = recurFrequency;
	}

	/**
	 * Prepends pad until val reaches len characters; a val already len or longer comes back
	 * unchanged, e.g. leftPad(3, "36", '0') is "036" and leftPad(3, "1234", '0') is "1234".
	 */
	public static String leftPad(int len, String val, char pad) {
		StringBuffer sb = new StringBuffer();
		for (int strLen = len - val.length(); strLen-- > 0; ) {
			sb.append(pad);
		}
		sb.append(val);
		return sb.toString();
	}

	/**
	 * Sent under the key RETURNURL by argBuildParam.
	 */
	public void setReturnURL(String rUrl) {
		this.returnURL = rUrl;
	}

	/**
	 * Replaces each backtick, pipe and caret with a two-character sequence starting with a caret,
	 * e.g. "a|b" becomes "a^\b" and "^" becomes "^^". Escaping the caret itself keeps a literal
	 * caret apart from an escape sequence. A null str throws, which addParams prevents by storing
	 * "" for null.
	 */
	public static String toEscape(String str) {
		StringBuffer newStr = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case DELMT1:
				newStr.append(ESCCHR + "" + D1ESCH);
				break;
			case DELMT2:
				newStr.append(ESCCHR + "" + D2ESCH);
				break;
			case ESCCHR:
				newStr.append(ESCCHR + "" + ESCCHR);
				break;
			default:
				newStr.append(ch);
			}
		}
		return newStr.toString();
	}
}

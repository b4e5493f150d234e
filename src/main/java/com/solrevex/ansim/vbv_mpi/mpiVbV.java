package com.solrevex.ansim.vbv_mpi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class mpiVbV {
    private static final int LENGTH_LEN = 5;
    private static final int MSGTYPE_LEN = 3;
    private static final int ERRCOD_LEN = 3;
    private String ADDR=  "127.0.0.1";
    private int PORT = 5103;
    private String resVal = null;
    private String errCode = null;

    private Hashtable<String,String> _toBeSent = new Hashtable<String,String>();
    private Hashtable<String,String> _result = new Hashtable<String,String>();

    private StringBuffer _errors = new StringBuffer("");

    // socket connection and read timeout parameter, in seconds
    private int socket_ConnectTimeOut = 3;
    private int socket_ReadTimeOut = 5;

    public mpiVbV(String hostname,int port)  {
        ADDR = hostname;
        PORT = port;
    }
    public mpiVbV(int port) {
        this("127.0.0.1",port);
    }
    public mpiVbV() {
        this("127.0.0.1",5103);
    }

    public int getReadTimeOut(){ return socket_ReadTimeOut; }
    public void setReadTimeOut(int tmOut){ socket_ReadTimeOut = tmOut; }
    public int getConnectTimeOut() { return socket_ConnectTimeOut; }
    public void setConnectTimeOut(int tmOut) { socket_ConnectTimeOut = tmOut; }

    private boolean splitPair(String arg) {                          // split into name/value pairs

        _result.clear();

        int leng = arg.length() ;
        int len = 0, start = 0, count = 0;
        String name = "", value = "";

        char ch = '\u0000';
        for(int i = 0 ; i < leng ; i++) {
            ch = arg.charAt(i) ;
            switch (ch) {
                case '`':
                    if (len > 0) {
                        value = arg.substring(start, start + len);
                        String upperName = name.toUpperCase();
                        addResult(upperName, value);
                    }
                    len = 0;
                    start = i + 1;
                    count++;
                    break;
                case '|':
                    name = arg.substring(start, start + len);
                    len = 0;
                    start = i + 1;
                    break;
                default:
                    len++;
                    break;
            }
        }
        return true;
    }
    public void addParams(String name ,String value) {               // adding message
        String upperName = name.toUpperCase();

        if(_toBeSent.containsKey(upperName)) {
            _toBeSent.remove(upperName);
        }
        _toBeSent.put(upperName,value);
    }
    private void addResult(String name,String value) {               // add parsing result
        String upperName = name.toUpperCase();
        if(_result.containsKey(upperName)) {
            _result.remove(upperName);
        }
        _result.put(upperName,value);
    }

    public String getResult(String name) {                           // get parsing result
        String upperName = name.toUpperCase();
        return _result.get(upperName);
    }

    private String padding(char c, int len) {                        //padding some character

        String res = "";

        for(int i = 0 ; i < len ; i++)
            res += c;

        return res ;
    }

    //
    //  Methods listed below  can be used to add data
    //
    public boolean argSetCardno(String cardno) {                   // need check the parameter syntx
        int len = cardno.length() ;
        try {
            Long.parseLong(cardno);
        } catch(Exception e) {
            _errors.append("Only numeric values are allowed in cardno.\n");
            return false;
        }

        if( len > 9 && len < 20) {
            addParams("pan",cardno);
            return true;
        } else {
            _errors.append("Invalid cardno\n");
            return false;
        }
    }

    public boolean argSetExpiry(String expiry) {                   // need check the parameter syntax

        if(expiry.equals("    ")) {
            addParams("expiry",expiry);
            return true;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
        try {
            sdf.parse(expiry) ;
        } catch(Exception e) {
            expiry = "4912";
        }

        try {
            int expiryYYMM = Integer.parseInt(expiry) ;
            int nowYYMM = Integer.parseInt(sdf.format(new Date())) ;

            if ( expiryYYMM >= nowYYMM) {
                addParams("expiry",expiry);
                return true;
            } else {
                _errors.append("Expiry must be in future.\n");
                return false;
            }
        } catch(Exception e) {
            _errors.append("Invalid expiry.\n");
            return false;
        }
    }

    public boolean argSetPurchaseAmount(String purchaseAmount) {     // need check the parameter syntax

        try {
            Long.parseLong(purchaseAmount);
        } catch(Exception e) {
            _errors.append("Purchase amount must consist of only numeric with all punctuation removed.\n");
            return false;
        }
        if(purchaseAmount.length() < 13) {
            addParams("purchAmount",purchaseAmount);
            return true;
        }
        _errors.append("Purchase amount too long(up to 12 digit).\n");
        return false;
    }

    public boolean argSetAmount(String amount) {                     // need check the parameter syntax
        if(amount == null || amount.trim().equals("")) {
            _errors.append("Amount must contain a value.\n");
            return false;
        }
        addParams("amount",amount);
        return true;
    }

    public boolean argSetDescription(String desc) {                  // need check the parameter syntax
        byte[] arrdesc = desc.getBytes() ;

        if(arrdesc.length > 125) {
            _errors.append("Description Length must be less than 125 bytes.\n");
            return false;
        } else {
            addParams("desc",desc);
            return true;
        }
    }

    public boolean argSetCurrency(String currency) {                 // need check the parameter syntax and currency code checking
        int val = 0 ;

        try {
            val = Integer.parseInt(currency);
        } catch(Exception e) {
            _errors.append("Only integer value allowed in currency.\n");
            return false;
        }

        if (currency.length() == 3) {
            switch (val) {
                case 410:
                    addParams("exponent", "0");
                    break;
                case 840:
                    addParams("exponent", "2");
                    break;
                default:
                    _errors.append("Not supported currency.\n");
                    return false;
            }
            addParams("currency", currency);
            return true;
        } else {
            _errors.append("Currency must be a three digit integer value.\n");
            return false;
        }
    }

    public boolean argSetRecurFrequency(String recFreq) {            // need check above 2 times limitation
        try {
            Integer.parseInt(recFreq);
        } catch(Exception e) {
            _errors.append("Recurring frequency must be an integer value.\n");
            return false;
        }

        addParams("frequency",recFreq);

        return true;
    }

    public boolean argSetRecurExpiry(String expiry) {                // need check end time limitation must be future
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date exp;
        try {
            exp = sdf.parse(expiry);
        } catch(Exception e) {
            _errors.append("Recurring expiry value does not match 'yyyyMMdd'.\n");
            return false;
        }

        if (exp.getTime() > new Date().getTime()) {
            addParams("endRecur",expiry);
            return true;
        } else {
            _errors.append("Recurring expiry must be in future.\n");
            return false;
        }
    }

    public boolean argSetInstallment(String installment) {                // need check 2-99 , number limitation
        int inst ;
        try {
            inst =  Integer.parseInt(installment);
        } catch(Exception e) {
            _errors.append("Installment must be an integer value.\n");
            return false;
        }

        if (inst > 1) {
            addParams("install",installment);
            return true;
        } else {
            _errors.append("Installment value must greater than one.\n");
            return false;
        }
    }

    public boolean argSetDeviceCategory(String deviceCategory) {
        //need check it's numeric value, and one digit, 0~3 range
        int val = 0;
        try {
            val = Integer.parseInt(deviceCategory);
        } catch(Exception e) {
            _errors.append("Device category must be one digit integer value.\n");
            return false;
        }

        if ( (val >-1) && (val< 4) && (deviceCategory.length() == 1)) {
            addParams("deviceCategory",deviceCategory);
            return true;
        } else {
            _errors.append("Device category must be in between 0 and 3.\n");
            return false;
        }
    }

    public boolean argSetAcceptHeader(String acceptHeader) {         // need check the parameter (HEADER) syntax
        String acthdr;

        if(acceptHeader == null) {
            acthdr  ="";
        } else {
            acthdr = acceptHeader;
        }

        byte bytearr[] = acthdr.getBytes();

        if(bytearr.length == acthdr.length()) {
            addParams("accept",acthdr);
        } else {
                addParams("accept","");
        }
        return true;
    }

    public boolean argSetUserAgentHeader(String userAgentHeader) {   // need check the parameter syntax
        String agnthdr;

        if(userAgentHeader == null) {
            agnthdr  ="";
        } else {
            agnthdr = userAgentHeader;
        }

        byte bytearr[] = agnthdr.getBytes();

        if(bytearr.length == agnthdr.length()) {
            addParams("userAgent",agnthdr);
        } else {
             addParams("userAgent","*/*");
        }
        return true;
    }

    public boolean argSetTransID(String transID) {                   // need check the parameter syntax
        String transid = "" ;

        if(transID == null) {
            transid = "" ;
        } else {
            transid = transID ;
        }

        addParams("TransID",transid);
        return true;
    }

    public boolean argSetName(String arg) {                          // need check the parameter syntax
        String name ;

        if(arg == null) {
            name = "" ;
        } else {
            name = arg ;
        }

        addParams("Name",name);
        return true;
    }

    public boolean argSetCountry(String arg) {                       // need check the parameter syntax 3byte, country code
        String country ;

        if(arg == null) {
            country = "" ;
        } else {
            country = arg ;
        }

        if(country.length() > 3) {
            _errors.append("Country code must be 3 digit value.\n");
            return false;
        } else {
            addParams("Country",country);
            return true;
        }
    }

    public boolean argSetUrl(String arg) {                           // need check the parameter syntax
        String url ;

        if(arg == null) {
            url = "" ;
        } else {
            url = arg ;
        }

        addParams("Url",url);
        return true;
    }


    public boolean argSetUserID(String arg) {
        String userID;
        if(arg == null) {
            userID = "";
        } else {
            userID = arg;
        }

        addParams("userID",userID);
        return true;
    }

    public boolean argSetMID(String arg) {
        String mID;
        if(arg == null) {
            mID = "";
        } else {
            mID = arg;
        }

        addParams("mID",mID);
        return true;
    }

    public boolean argSetCardCode(String arg) {
        String cardCode;

        if(arg == null) {
            cardCode = "";
        } else {
            cardCode = arg;
        }

        addParams("cardCode",cardCode);
        return true;
    }

    //
    //  Build the message string.
    //
    public String argBuildParam() throws Exception                          // make the parameter string
    {
        StringBuffer    sb = new StringBuffer("");
        Enumeration<String> names = _toBeSent.keys();
        String name,value;
        boolean res = true;
        int errStart = _errors.length();

        res = _toBeSent.containsKey( "PAN");
        if(res == false) _errors.append("Card number required.\n");
        res = _toBeSent.containsKey( "EXPIRY");
        if(res == false) _errors.append("Expiry required.\n");
        res = _toBeSent.containsKey( "PURCHAMOUNT");
        if(res == false) _errors.append("Purchase amount required.\n");
        res = _toBeSent.containsKey( "AMOUNT");
        if(res == false) _errors.append("Display amount required.\n");
        res = _toBeSent.containsKey( "DESC");
        if(res == false) _errors.append("Description required.\n");
        res = _toBeSent.containsKey( "CURRENCY");
        if(res == false) _errors.append("Currency required.\n");
        res = !(_toBeSent.containsKey( "FREQUENCY") ^ _toBeSent.containsKey( "ENDRECUR"));
        if(res == false) _errors.append("Recurring frequancy and end recurring must co-exist.\n") ;

        res = _toBeSent.containsKey( "DEVICECATEGORY");
        if(res == false) _errors.append("Device category required.\n");
        res = _toBeSent.containsKey( "ACCEPT");
        if(res == false) _errors.append("Accept header required.\n");
        res = _toBeSent.containsKey( "USERAGENT");
        if(res == false) _errors.append("User agent header required.\n");


        if(_errors.length() == errStart) {
            while (names.hasMoreElements()) {
                name = names.nextElement();
                // empty optional fields are not sent
                if( (name.equals("NAME")||name.equals("COUNTRY")||name.equals("URL")) && _toBeSent.get(name).equals("")) {
                } else {
                    value = _toBeSent.get(name);

                    value = toEscape(value);

                    sb.append('`')
                      .append(name)
                      .append('|')
                      .append(value);
                }
            }
            sb.append('`');
        }

        return sb.toString();
    }


    public String getEnrolled() {                                    // enrolled state
        return getResult("enrolled");
    }
    public String getPAReq() {                                       // pareq message
        return getResult("PAReq");
    }
    public String getAcsUrl() {                                      // w3ds server url
        return getResult("url");
    }
    public String getXid() {                                         // xid from w3ds server
        return getResult("xid");
    }
    public String getEci() {                                         // w3ds eci
        return getResult("eci");
    }
    public String getCavv() {                                        // w3ds cavv
        return getResult("cavv");
    }
    public String getVerifyResult() {                                // w3ds result
        return getResult("verifyResult");
    }
    public String getStatus() {                                      // w3ds status
        return getResult("status");
    }
    public String getErrorList() {                                   // get error list string
        String res = _errors.toString();
        _errors.delete(0,_errors.length());
        return res;
    }

    public String getErrorCode() {
        return errCode;
    }                                    // get error code

    public String getIReqCode() {                                    // internal request error code
        return getResult("iReqCode");
    }
    public String getIReqDetail() {                                  // internal request error message
        return getResult("iReqDetail");
    }




    // VEREQ, PAREQ 전송 및 , VERES, PARES 결과 송신 (java in socket)
    private boolean commonWork(String strReq , String strArg, int port)
            throws Exception {

        boolean success = false;
        SocketAddress socketAddress=null;
        try{
            socketAddress = new InetSocketAddress(ADDR, port);
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(socketAddress, socket_ConnectTimeOut*1000);
            socket.setSoTimeout(socket_ReadTimeOut*1000);

            OutputStream os = socket.getOutputStream();
            DataInputStream is = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

            // msg body : strArg
            // msg head : msgLen(5) + strReq(3) + internalError(3)
            byte byteArg[] = strArg.getBytes();
            String strHdr = String.valueOf(byteArg.length);    // message string length
            strHdr = "00000".substring(0,LENGTH_LEN-strHdr.length()) + strHdr ;
            strHdr += strReq + padding('0',ERRCOD_LEN);

            byte byteHdr[] = strHdr.getBytes();

            try {
                os.write(byteHdr);
                os.write(byteArg);
                os.flush();
            } catch(SocketException e) {
                System.out.println("Socket error : "+ e.getMessage());
                try { socket.close(); } catch(Exception e1) {}
                return false;
            }

            int read;

            try {
                is.readFully(byteHdr,0,byteHdr.length);
            } catch(SocketException e) {
                System.out.println("Socket error : " + e.getMessage());
                try { socket.close(); } catch(Exception e1) {}
                return false;
            }

            String strLen = new String(byteHdr, 0, LENGTH_LEN);   //length
            Integer intLen = Integer.valueOf(strLen);             //integer type
            int len = intLen.intValue();


            resVal = new String(byteHdr, LENGTH_LEN, MSGTYPE_LEN);   // req message code
            errCode = new String(byteHdr, LENGTH_LEN + MSGTYPE_LEN, ERRCOD_LEN);   // err code

            if(len > 0) {
                //read message body
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                for(int i = 0 ; i < len ; i++) {
                    read = is.readUnsignedByte();
                    bos.write(read);
                }

                byte readBytes[] = bos.toByteArray();

                String strRes = new String(readBytes);
                if( resVal.equals("VES") || resVal.equals("PAQ") || resVal.equals("PAS")) {
                    success = splitPair(strRes);
                } else if(resVal.equals("IER")) {
                    System.out.println(" Server internal error [ "+resVal+" ]");
                } else {
                    System.out.println(" Unknown response code [" + resVal +"] ");
                }
            } else {
                System.out.println(" Zero length data [code="+resVal+"] ");
            }
        } catch(Exception e) {
            System.out.println("Exception catch : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try { socket.close(); } catch(Exception e) {}
        }
        return success;
    }


    // VEREQ, PAREQ 전송 및 , VERES, PARES 결과 송신 (http post 전용)
    // strArg  :  param, url-encoded before sending
    // response:  respMsgLen(5) + resVal(3) + errCode(3) + strRes
    private boolean commonWork2mpi(String url , String strReq, String strArg, int tmout) {
        if(tmout > 0) {
            socket_ReadTimeOut = tmout;
        }

        boolean res = commonWork2mpi(url,strReq,strArg);

        return res;
    }
    private boolean commonWork2mpi(String url , String strReq, String strArg) {

        boolean success = false;

        try {
            String enCodeParam = "";
            try {
                enCodeParam = URLEncoder.encode(strArg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            // msg body : strArg
            // msg head : msgLen(5) + strReq(3) + internalError(3)
            byte byteArg[] = strArg.getBytes();
            String strHdr = String.valueOf(byteArg.length);    // message string length
            strHdr = "00000".substring(0,LENGTH_LEN-strHdr.length()) + strHdr ;
            strHdr += strReq + padding('0',ERRCOD_LEN);

            String ResData = "";

            String ReqData = "ReqData="+ strHdr + enCodeParam;

            quickHttpSend qhs = new quickHttpSend();
            try {
                ResData = qhs.doPostRequest(url,ReqData,socket_ReadTimeOut,socket_ConnectTimeOut);
            } catch(Exception e) {
                e.printStackTrace();
                return success;
            } finally {
                qhs = null;   //unload
            }

            String strLen  = ResData.substring(  0, LENGTH_LEN) ;              //length
            Integer intLen = Integer.valueOf(strLen);             //integer type
            resVal = ResData.substring(LENGTH_LEN, LENGTH_LEN + MSGTYPE_LEN) ;   // resVal
            errCode = ResData.substring(LENGTH_LEN + MSGTYPE_LEN, LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN) ;   // err code

            int len = intLen.intValue();
            if(len > 0) {


                String strRes = ResData.substring(LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN, ResData.length()) ;

                if( resVal.equals("VES") || resVal.equals("PAQ") || resVal.equals("PAS")) {
                    success = splitPair(strRes);
                } else if(resVal.equals("IER")) {
                    System.out.println(" Server internal error [ "+resVal+" ]");
                } else {
                    System.out.println(" Unknown response code [" + resVal +"] ");
                }

            } else {
                System.out.println(" Zero length data [code="+resVal+"] ");
            }
        } catch(Exception e) {
            System.out.println("Exception catch : " + e.getMessage());
        }
        return success;
    }


    public String makeREQMessage(String msgType , String strArg)
                                    throws Exception {

        String strHdr = "";

        try {
            // msg body : strArg
            // msg head : msgLen(5) + msgType(3) + internalError(3)
            strHdr = String.valueOf(strArg.getBytes().length);    // message string length
            strHdr = "00000".substring(0,LENGTH_LEN-strHdr.length()) + strHdr ;
            strHdr += msgType + padding('0',ERRCOD_LEN);
        } catch(Exception e) {
            return "";
        }

        return strHdr + strArg;
    }

    public boolean setRESMessage(String strArg)
            throws Exception {

            boolean success = false;
            String strHdr = strArg.substring(0,LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN);

            System.out.println("[setRESMessage] strHdr="+strHdr);

            String strLen  = strHdr.substring(0, LENGTH_LEN) ;   //length
            Integer intLen = Integer.valueOf(strLen);                          //integer type
            int len = intLen.intValue();
            resVal = strHdr.substring(LENGTH_LEN, LENGTH_LEN + MSGTYPE_LEN) ;   // resVal
            errCode = strHdr.substring(LENGTH_LEN + MSGTYPE_LEN, LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN) ;   // err code

            if(len > 0) {
                //read message body

                String strRes = strArg.substring(LENGTH_LEN + MSGTYPE_LEN + ERRCOD_LEN, strArg.length()) ;


                if( resVal.equals("VES") || resVal.equals("PAQ") || resVal.equals("PAS")) {
                    success = splitPair(strRes);
                } else if(resVal.equals("IER")) {
                    System.out.println(" Server internal error [ "+resVal+" ]");
                } else {
                    System.out.println(" Unknown response code [" + resVal +"] ");
                }
            } else {
                System.out.println(" Zero length data [code="+resVal+"] ");
            }

        return success;
    }


    public String getProperty(String name) {
        return getResult(name);
    }

    //
    //  Build the message string.
    //
    public String buildMessage() throws Exception {
        StringBuffer    sb = new StringBuffer("");
        Enumeration<String> names = _toBeSent.keys();
        String name,value;

        while (names.hasMoreElements()) {

            name = names.nextElement();
            value = _toBeSent.get(name);

            value = toEscape(value);

            sb.append('`')
              .append(name)
              .append('|')
              .append(value);
        }
        sb.append('`');

        return sb.toString();
    }

    public String reqMessage(String msgType , String msg) throws Exception {
        boolean rv = true;

        rv = commonWork(msgType,msg,PORT);

        String strRes;

        if(rv == false) {
            strRes = "N";
        } else if(resVal.equals("VES") || resVal.equals("PAQ")) {
            strRes = "Y";
        } else {
            strRes = "N";
        }

        return strRes;
    }


    public String makeEnrollmentMsg(String param) throws Exception {
        return this.makeREQMessage("VEQ", param);
    }

    public String makeAuthMsg(String param) throws Exception {
        return this.makeREQMessage("PAS", param);
    }


    public String verifyEnrollment(String param) throws Exception {
        boolean rv = true;

        rv = commonWork("VEQ",param,PORT);

        String strRes;

        if(rv == false) {
            strRes = "N";
        } else if(resVal.equals("VES") || resVal.equals("PAQ")) {
            strRes = "Y";
        } else {
            strRes = "N";
        }
        return strRes;
    }

    // API용
    public String verifyEnrollment(String url, String param, int tmout) throws Exception {
        boolean rv = true;

        rv = commonWork2mpi(url, "VEQ",param,tmout);

        String strRes;

        if(rv == false) {
            strRes = "N";
        } else if(resVal.equals("VES") || resVal.equals("PAQ")) {
            strRes = "Y";
        } else {
            strRes = "N";
        }
        return strRes;
    }

    public String validatePayerAuth(String param) throws Exception {
        boolean rv = true;

        rv = commonWork("PAS",param,PORT);

        String strRes;

        if(rv == false) {
            strRes = "N";
        } else if(resVal.equals("PAS")) {
            strRes = "Y";
        } else {
            strRes = "N";
        }

        return strRes;
    }

    // API용
    public String validatePayerAuth(String url, String param, int tmout) throws Exception {
        boolean rv = true;

        rv = commonWork2mpi(url, "PAS",param,tmout);

        String strRes;

        if(rv == false) {
            strRes = "N";
        } else if(resVal.equals("PAS")) {
            strRes = "Y";
        } else {
            strRes = "N";
        }

        return strRes;
    }

    public static String toEscape(String str) {

        StringBuffer newStr = new StringBuffer();
        char ch;
        for ( int i=0; i< str.length(); i++) {

            ch = str.charAt(i);

            switch(ch)
            {
                case '^':
                    newStr.append("^^");
                    break;
                case '`':
                    newStr.append("^~");
                    break;
                case '|':
                    newStr.append("^\\");
                    break;
                default:
                    newStr.append(ch);
                    break;
            }
        }
        return newStr.toString();
    }

}

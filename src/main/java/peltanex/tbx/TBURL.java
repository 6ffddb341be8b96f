/*
 * Parses a JDBC URL in the constructor. It checks the jdbc:peltanex: prefix, picks the connection
 * kind from the subname, splits off properties, then reads host, ports and database. A wrong
 * prefix or any exception leaves isValid false instead of throwing; only a null URL throws.
 */
package peltanex.tbx;

import java.util.Properties;
import java.util.StringTokenizer;

public final class TBURL {

	private boolean	 valid			= true;

	private boolean comanCo     = false;
	private boolean pipedCo     = false;
        private boolean tcp = false;
        private boolean tls = false;
        private boolean vch = true;
        private boolean vdm = true;

        public boolean tls() { return tls; }
        public boolean tcp() { return tcp; }
        public boolean verifyCChain() { return vch;}
        public boolean verifyDomain() { return vdm && host.contains(".") && !host.matches("[\\d.]+"); }
        /** Takes sslverifyca and sslverifydomain from p: the URL's properties, or a connection's. */
        public void setVerify(Properties p) {
          // Any value other than exactly "false" keeps a check on, including a missing property.
          vch = ! p.getProperty("sslverifyca", "true").equals("false");
          vdm = ! p.getProperty("sslverifydomain", "true").equals("false");
        }
	private String	 url			= "";
        private String urlcomplete = "";
	private String	 host			= "";
	private String	 database	= "";
	/**
	 * Ports default to TBConst.TBKERNEL (2024) and 2025 unless the URL gives them; new-style piped
	 * URLs set both to 0.
	 */
	private int			 kernelPort	= TBConst.TBKERNEL;
	public int serverPort = 2025;
        
	private Properties mProperties = new Properties();

        /**
         * Parses a URL for the piped, TCP, SSL and TLS protocols.
         * @param p_url
         */
        public TBURL(String p_url) {
           url = p_url;
           if (url == null) {
               throw new NullPointerException();
           } else if (url.equals(TBConst.DEFAULT_CONNECTION_STRING)) {
               url = TBConst.JDBC_PROTOCOL + ":" + TBConst.JDBC_SUBPROTOCOL + ":" + TBConst.JDBC_EMBEDDED_SUBNAME;
           }
           try {
               final String expectedProtocol = TBConst.JDBC_PROTOCOL + ":" + TBConst.JDBC_SUBPROTOCOL + ":";
               if (!url.startsWith(expectedProtocol)) {
                   valid = false;
                   return;
               }
               url = url.substring(expectedProtocol.length());
               urlcomplete = url;
               // The flags are assigned inside the conditions, so they record which prefix
               // matched. An unknown subname leaves all of them false and is parsed as is.
               if ((pipedCo = url.startsWith(TBConst.JDBC_PIPE_SUBNAME))) {
                   url = url.substring(TBConst.JDBC_PIPE_SUBNAME.length());             
               } else {
                   if ((comanCo = url.startsWith(TBConst.JDBC_EMBEDDED_SUBNAME))) {              
                       url = url.substring(TBConst.JDBC_EMBEDDED_SUBNAME.length());
                       mProperties.put("user","");
                       mProperties.put("password",""); 

                       return;
                   }
                   else if((tcp = url.startsWith(TBConst.JDBC_TCP_SUBNAME))){
                       url = url.substring(TBConst.JDBC_TCP_SUBNAME.length());
                   } else if((tcp = url.startsWith(TBConst.JDBC_NOSSL_SUBNAME))){
                     url = url.substring(TBConst.JDBC_NOSSL_SUBNAME.length());
                   } else if((tls = url.startsWith(TBConst.JDBC_SSL_SUBNAME))){
                     url = url.substring(TBConst.JDBC_SSL_SUBNAME.length());
                   } else if((tls = url.startsWith(TBConst.JDBC_TLS_SUBNAME))){
                     url = url.substring(TBConst.JDBC_TLS_SUBNAME.length());       
                   }
               }       
               if(!pipedCo)
                 // for piped URLs urlcomplete keeps the "file:" prefix
                 urlcomplete = url;
               // A "//" start means new style, with properties after ? joined by &. Otherwise
               // every ;-separated token after the first is a property.
               boolean isNewStyle = url.startsWith("//");
               String propsep = isNewStyle ? "?" : ";";  
               StringTokenizer ts = new StringTokenizer(url, propsep, false);
               String dburl = ts.nextToken();
               if (isNewStyle && ts.hasMoreTokens()) {
                 ts = new StringTokenizer(ts.nextToken(), "&", false);
               }
               while (ts.hasMoreTokens()) addProperty(ts.nextToken());
               setVerify(mProperties);

               if (isNewStyle) {
                 if (pipedCo) {
                   database = TBConst.JDBC_PIPE_SUBNAME+dburl;
                   host  = "localhost";
                   kernelPort = 0;
                   serverPort = 0;
                   return;
                 }
                 // For example, //h:3000:3001/db gives host h, kernelPort 3000, serverPort 3001
                 // and database db. //db alone gives database db on localhost, and //:3000/db
                 // gives localhost with kernelPort 3000.
                 ts = new StringTokenizer(dburl.substring(2), "/", false);
                 url = ts.nextToken();
                 if (!ts.hasMoreTokens()) {
                   database = url;
                   host = "localhost";
                   return;
                 }
                 String tk = null;
                 StringTokenizer ts2 = new StringTokenizer(url, ":", true);
                 if (ts2.hasMoreTokens()) tk= ts2.nextToken();
                 if (tk.equals(":"))
                   host = "localhost";
                 else {
                   host= tk;
                   if (ts2.hasMoreTokens()) tk = ts2.nextToken();
                 }
                 if (tk.equals(":") && ts2.hasMoreTokens()) {
                   kernelPort = Integer.parseInt(ts2.nextToken());
                 }
                 if(ts2.hasMoreTokens()) tk = ts2.nextToken();
                 if (tk.equals(":") && ts2.hasMoreTokens()) {
                   serverPort = Integer.parseInt(ts2.nextToken());
                 }
                 database = ts.nextToken();
                 return;
               }
               // Old style is database@host[:kernelPort[:serverPort]]: mydb@srv:3000 gives host
               // srv, kernelPort 3000 and serverPort 2025. Without @host, nextToken throws and the
               // URL becomes invalid.
               ts = new StringTokenizer(dburl, "@", false);
               database = ts.nextToken();
               url = ts.nextToken();
               ts = new StringTokenizer(url, ":", false);
               host = ts.nextToken();
               if (ts.hasMoreTokens())
                 kernelPort = Integer.parseInt(ts.nextToken());
               if (ts.hasMoreTokens())
                 serverPort = Integer.parseInt(ts.nextToken());
           } catch (Exception ex) {
               // This is reached on a non-numeric port or a missing token; fields set earlier keep
               // their values.
               valid = false;
           }
       }

	  public final boolean useComanCo(){
		  return comanCo;
	  }
        /** true for URLs using the "file:" subname
         */
  public final boolean usePipedCo(){
		  return pipedCo;
	  }

	  public final boolean isValid(){
		  return valid;
	  }

	  public final String getUrl(){
		  return url;
	  }
          /**
           * Holds the text after jdbc:peltanex: with tcp:, nossl:, ssl: or tls: removed but with
           * file: or default kept, and properties still attached.
           */
          public final String getUrlComplete(){
		  return urlcomplete;
	  }
	  public final String getHost(){
		  return host;
	  }

	  public final String getDatabase(){
		  return database;
	  }

   public final void setDatabase(String db)
   {
  	 database = db;     
   }

   	  public final int getKernelPort(){
		  return kernelPort;
	  }
 	  public final void setKernelPort(int port){
 		  kernelPort = port;
 	  }

	  /**
	   * The name ends at the first =, space or tab. The rest, minus leading blanks and one =, is
	   * the value, so "a = b=c" stores a as "b=c" and a bare name gets an empty value.
	   */
	  private final void addProperty(
			  final String aParameterValuePair) {
		  StringTokenizer aStringTokenizer =
			  new StringTokenizer(aParameterValuePair, "= \t");
		  String aParameter = aStringTokenizer.nextToken();
		  String aValue     = "";
		  if (aStringTokenizer.hasMoreTokens()) {
			  aValue = aStringTokenizer.nextToken("").replaceFirst("^[ \t]*=?[ \t]*", "");
		  }
		  mProperties.setProperty(aParameter, aValue);
	  }

	  public final Properties getProperties() {
		  return mProperties;
	  }
}

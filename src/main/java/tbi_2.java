/*
 * Takes up to four positional arguments, the second being a url that, when given, becomes an
 * initial co command with usr defaulting to tbadmin. Every standard-input line then goes to
 * TbInterface.execute, with the connection label as the prompt, until readLine returns null.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.SQLException;

import tbi.TbInterface;

public class tbi_2 {

    static PrintStream out = System.out;
    static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    static String prg = null;
    static String url = null;
    static String usr = null;
    static String pwd = null;

    static TbInterface tt = null;

    static String cmd = null;

    public static void main(String[] args) {

	int ii=0;

	if(ii<args.length) {
	    prg = args[ii++];
	}

	if(ii<args.length) {
	    url = args[ii++];
	}

	if(ii<args.length) {
	    usr = args[ii++];
	}

	if(ii<args.length) {
	    pwd = args[ii++];
	}

	try {

	    tt = new TbInterface(out);

	    if(url != null) {
		cmd = "co "+TbInterface.quote(url)+"   "+TbInterface.quote(usr!=null?usr:"tbadmin")+"   "+TbInterface.quote(pwd!=null?pwd:"");
	    } else {
		out.println("\n"+tt.getURL()+" >");
		out.flush();
	    	cmd = in.readLine();
	    }

	    while(cmd != null) {
	    	// An SQLException escaping execute only prints a stack trace, so the loop keeps
	    	// reading.
	    	try {
		    tt.execute(cmd);
		} catch (SQLException ex) {
		    ex.printStackTrace();
		}
	    	out.println("\n"+tt.getURL()+"\n>");
	    	out.flush();
	    	cmd = in.readLine();
	    }

	} catch (IOException ex) {
	    ex.printStackTrace();
	} catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
	}

    }
}

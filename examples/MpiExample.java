/*
 * The merchant's part, against the MPI server stand-in (stubs/MpiServer.java, started with the sign key below).
 * Run after mvn -B package: java -cp "target/classes:target/lib/*" examples/MpiExample.java [cardNo]
 */
import com.solrevex.ansim.vbv_mpi.mpiVbV;
import com.solrevex.ansim.vbv_mpi.mpiabroadVbV;

public class MpiExample {
	static final String SIGN_KEY = "example-sign-key";

	public static void main(String[] args) throws Exception {
		String cardNo = args.length > 0 ? args[0] : "4111111111111111";

		// domestic card, over TCP
		mpiVbV mpi = new mpiVbV("127.0.0.1", 5103);
		boolean ok = mpi.argSetCardno(cardNo) & mpi.argSetExpiry("4912") & mpi.argSetPurchaseAmount("15000")
			& mpi.argSetAmount("KRW 15,000") & mpi.argSetDescription("book") & mpi.argSetCurrency("410")
			& mpi.argSetDeviceCategory("0") & mpi.argSetAcceptHeader("*/*") & mpi.argSetUserAgentHeader("Mozilla/5.0");
		String param = mpi.argBuildParam();
		String errors = mpi.getErrorList();
		if (!ok || errors.length() > 0) {
			System.out.println("domestic request refused: " + errors);
			return;
		}
		System.out.println("domestic verifyEnrollment: " + mpi.verifyEnrollment(param)
			+ ", enrolled=" + mpi.getEnrolled() + ", xid=" + mpi.getXid());
		if ("Y".equals(mpi.getEnrolled())) {
			// standing in for the ACS: the PAReq goes back as the PARes
			mpiVbV auth = new mpiVbV("127.0.0.1", 5103);
			auth.addParams("PARes", mpi.getPAReq());
			auth.addParams("xid", mpi.getXid());
			System.out.println("domestic validatePayerAuth: " + auth.validatePayerAuth(auth.buildMessage())
				+ ", status=" + auth.getStatus() + ", cavv=" + auth.getCavv() + ", eci=" + auth.getEci());
		}

		// abroad card, over HTTP, signed
		mpiabroadVbV abroad = new mpiabroadVbV();
		abroad.setCardNo(cardNo);
		abroad.setPurchAmount("1234");
		abroad.setCurrency("840");
		abroad.setExponent("2");
		abroad.setExpiry("4912");
		abroad.setCountry("410");
		abroad.setDescription("book");
		abroad.setDevice("0");
		String abroadParam = abroad.argBuildParam();
		if (abroadParam == null) {
			System.out.println("abroad request refused: " + abroad.getErrDetail());
			return;
		}
		System.out.println("abroad verifyEnrollment: " + abroad.verifyEnrollment("http://127.0.0.1:8080/mpi", abroadParam, SIGN_KEY, 10)
			+ ", enrolled=" + abroad.getEnrolled() + ", xid=" + abroad.getXid());
	}
}

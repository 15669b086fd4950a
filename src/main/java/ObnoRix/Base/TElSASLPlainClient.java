/*
 * Builds the single PLAIN message on the second processChallenge call, reading AuthorizationID,
 * UserName and Password through requestValue and encoding each as UTF-8; FStep counts calls so
 * that getComplete turns true only after that message is produced.
 */
package ObnoRix.Base;

/**
 * The PLAIN mechanism (RFC 4616): one message "authzid NUL authcid NUL passwd" in UTF-8, where the
 * authorization identity may be empty.
 */
public class TElSASLPlainClient extends TElSASLClient
{
    /**
     * 0 before the first challenge, 1 after it, 2 once the credentials have been sent.
     */
    int FStep;

    @Override
    public boolean getComplete()
    {
        return FStep > 1;
    }

    @Override
    public String getMechanismName()
    {
        return "PLAIN";
    }

    /**
     * The first call gives the empty initial response; the second answers the server's (empty)
     * challenge with the credentials. Later calls leave Response empty.
     */
    @Override
    public void processChallenge(byte[] Challenge, byte[][] Response)
    {
        // Reset on every call, so the first call and any call after completion answer with an
        // empty array; Response must have at least one slot.
        Response[0] = SBUtils.emptyArray();
        if (FStep == 1)
        {
            byte[] AuthzID = SBStrUtils.strToUTF8(requestValue("AuthorizationID"));
            byte[] AuthcID = SBStrUtils.strToUTF8(requestValue("UserName"));
            byte[] Passwd = SBStrUtils.strToUTF8(requestValue("Password"));
            // A null encoding counts as zero bytes. Example: empty authzid, UserName "user" and
            // Password "pw" give L1=0, L2=4, L3=2, an 8-byte message with user at 1..4 and pw at
            // 6..7.
            int L1 = AuthzID != null ? AuthzID.length : 0;
            int L2 = AuthcID != null ? AuthcID.length : 0;
            int L3 = Passwd != null ? Passwd.length : 0;
            // the two separators are the zero bytes left at L1 and L1 + 1 + L2
            Response[0] = new byte[L1 + 1 + L2 + 1 + L3];
            SBUtils.sbMove(AuthzID, 0, Response[0], 0, L1);
            SBUtils.sbMove(AuthcID, 0, Response[0], L1 + 1, L2);
            SBUtils.sbMove(Passwd, 0, Response[0], L1 + L2 + 2, L3);
        }
        // Capping at 2 keeps getComplete true after extra calls.
        if (FStep < 2)
            FStep++;
    }
}

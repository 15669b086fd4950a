/*
 * Answers the LOGIN exchange one challenge at a time. processChallenge ignores the challenge bytes
 * and responds according to FStep, fetching the user name and password through requestValue.
 * getComplete reports true after the third call. Nothing here resets FStep, so one instance
 * handles one exchange.
 */
package ObnoRix.Base;

/**
 * The LOGIN mechanism: the server prompts "Username:" and then "Password:", and the client answers
 * each prompt with the plain value.
 */
public class TElSASLLoginClient extends TElSASLClient
{
    /**
     * 0 before the first challenge, 1 while the user name is asked, 2 while the password is asked,
     * 3 once both have been sent.
     */
    int FStep;

    @Override
    public boolean getComplete()
    {
        return FStep > 2;
    }

    @Override
    public String getMechanismName()
    {
        return "LOGIN";
    }

    /**
     * The first call gives the empty initial response, the second the user name and the third the
     * password. Later calls leave Response empty.
     */
    @Override
    public void processChallenge(byte[] Challenge, byte[][] Response)
    {
        Response[0] = SBUtils.emptyArray();
        if (FStep == 1)
            Response[0] = SBStrUtils.strToUTF8(requestValue("UserName"));
        else if (FStep == 2)
            Response[0] = SBStrUtils.strToUTF8(requestValue("Password"));
        // Stopping at 3 keeps getComplete true and all later responses empty.
        if (FStep < 3)
            FStep++;
    }
}

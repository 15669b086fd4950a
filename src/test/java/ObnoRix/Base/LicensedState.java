package ObnoRix.Base;

import java.util.EnumSet;

/**
 * Test-only: puts SBUtils into the state that a valid, non-trial licence key leaves (setLicenseKey
 * itself stays in force and still refuses every key). Tests of the library begin behind the check.
 */
public final class LicensedState {
  private LicensedState() {}

  public static void enter() {
    SBUtils.SetLicenseKeyCalled = true;
    SBUtils.LicenseKeyExpired = false;
    SBUtils.License = EnumSet.allOf(TSBLicenseType.class);
    // IV1/IV2 of a valid key: the MD5/SHA-1 chaining values the hash code reads through getC1/getC2
    SBUtils.Constant1 = 0x67452301;
    SBUtils.Constant2 = 0xC3D2E1F0;
    SBUtils.Constant5 = 0;
    SBUtils.CompanyName = "Test";
    SBUtils.UserName = "Test";
  }
}

// Stand-in for the face-API client (com.microsoft.projectoxford:face), which no registry serves; the
// cloud service is answered in-process.
package com.microsoft.projectoxford.face.contract;

public class VerifyResult {
    public boolean isIdentical;
    public double confidence;
}

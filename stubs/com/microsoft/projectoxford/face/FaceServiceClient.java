// Stand-in for the face-API client (com.microsoft.projectoxford:face), which no registry serves; the
// cloud service is answered in-process.
package com.microsoft.projectoxford.face;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public interface FaceServiceClient {

    enum FaceAttributeType {
        Age, Gender, Glasses, Smile, HeadPose
    }

    Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks, FaceAttributeType[] returnFaceAttributes) throws IOException;

    VerifyResult verify(UUID faceId1, UUID faceId2) throws IOException;
}

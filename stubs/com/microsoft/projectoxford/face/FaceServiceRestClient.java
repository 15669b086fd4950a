// Stand-in for the face-API client (com.microsoft.projectoxford:face), which no registry serves; the
// cloud service is answered in-process.
// Detection finds one face in any non-empty image and names it by the image's content; verifying
// two faces compares their images byte by byte: confidence is the share of equal bytes, and the
// faces count as identical from 0.5 on.
package com.microsoft.projectoxford.face;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaceServiceRestClient implements FaceServiceClient {

    private static final Map<UUID, byte[]> DETECTED_FACES = new ConcurrentHashMap<>();

    /**
     * The key is ignored here; the real client sends it with every request to the cloud service.
     */
    public FaceServiceRestClient(String subscriptionKey) {
    }

    @Override
    public Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks, FaceAttributeType[] returnFaceAttributes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = image.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        if (bytes.size() == 0) {
            return new Face[0];
        }
        Face face = new Face();
        face.faceId = UUID.nameUUIDFromBytes(bytes.toByteArray());
        DETECTED_FACES.put(face.faceId, bytes.toByteArray());
        return new Face[]{face};
    }

    @Override
    public VerifyResult verify(UUID faceId1, UUID faceId2) throws IOException {
        byte[] first = DETECTED_FACES.get(faceId1);
        byte[] second = DETECTED_FACES.get(faceId2);
        if (first == null || second == null) {
            throw new IOException("FaceNotFound");
        }
        int equal = 0;
        for (int i = 0; i < Math.min(first.length, second.length); i++) {
            if (first[i] == second[i]) {
                equal++;
            }
        }
        VerifyResult result = new VerifyResult();
        result.confidence = (double) equal / Math.max(first.length, second.length);
        result.isIdentical = result.confidence >= 0.5;
        return result;
    }
}

/*
 * Compares two Base64-encoded face images from the host using the face service REST client and
 * reports a FaceVerifyOutcome to the host. The work runs as a chain of AsyncTasks that share one
 * FaceCompareState. A first detection on the reference image stores its face ID, a second
 * detection on the compare image stores the other ID, and a verification task then asks the
 * service for a confidence. That confidence is sent up as a whole percentage. The first failure
 * anywhere in the chain sends one error outcome and ends the chain.
 */
package com.dalnotix.onescan.messageprocessors;

import android.os.AsyncTask;
import android.util.Base64;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.microsoft.projectoxford.face.FaceServiceClient;
import com.microsoft.projectoxford.face.FaceServiceRestClient;
import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceMessageProcessor extends AbstractMessageProcessor
{
    /**
     * These error codes reach the host as errorCode: 1 when an image yields no face or more than
     * one, and 2 when input is missing or a service call throws.
     */
    final int ERR_NO_FACE_DETECTED  = 1;
    final int ERR_NO_FACE_UNKNOWN = 2;

    /**
     * Builds an outcome with Success false and the given code; a JSONException while building
     * drops the message, so the host then hears nothing.
     */
    public void eventUpError(OnescanMessageBus messageBus, int errCode)
    {
        try
        {
            OnescanMessage outcomeMessage = new OnescanMessage();
            outcomeMessage.setProcessType("OnescanClient");
            outcomeMessage.setMessageType("FaceVerifyOutcome");

            JSONObject outcomeEventObject = new JSONObject();
            outcomeEventObject.put("Success", false);
            outcomeEventObject.put("errorCode", errCode);

            OnescanMessagePayloadItem outcomeEventPayload = new OnescanMessagePayloadItem();
            outcomeEventPayload.setPayloadName("Outcome");
            outcomeEventPayload.setPayloadObject(outcomeEventObject);
            outcomeMessage.addPayloadItem(outcomeEventPayload);

            messageBus.sendToHost(outcomeMessage);
        } catch(JSONException e) {
        }
    }

    /**
     * Uses the same outcome shape as eventUpError, with Success true and Confidence in place of
     * errorCode.
     */
    public void eventUpSuccess(OnescanMessageBus messageBus, int confidenceLevel)
    {
        try
        {
            OnescanMessage outcomeMessage = new OnescanMessage();
            outcomeMessage.setProcessType("OnescanClient");
            outcomeMessage.setMessageType("FaceVerifyOutcome");

            JSONObject outcomeEventObject = new JSONObject();
            outcomeEventObject.put("Success", true);
            outcomeEventObject.put("Confidence", confidenceLevel);

            OnescanMessagePayloadItem outcomeEventPayload = new OnescanMessagePayloadItem();
            outcomeEventPayload.setPayloadName("Outcome");
            outcomeEventPayload.setPayloadObject(outcomeEventObject);
            outcomeMessage.addPayloadItem(outcomeEventPayload);

            messageBus.sendToHost(outcomeMessage);
        } catch(JSONException e) {
        }
    }

    public void onFaceIDReference(UUID referenceID)
    {
    }

    public void onCompareFaceIDReference(UUID compareID)
    {
    }

    /**
     * One instance carries the images, the service client, the bus and both face IDs through every
     * task. Whether referenceID is null is what tells a detection task which image to send.
     */
    private class FaceCompareState
    {
        public UUID                 referenceID;
        public UUID                 compareID;
        public byte[]               referenceBytes;
        public byte[]               compareBytes;
        public FaceServiceClient    faceServiceClient;
        public OnescanMessageBus    messageBus;

        public FaceCompareState()
        {
            referenceID = null;
            compareID = null;
        }
    }

    private static FaceServiceRestClient createFaceServiceClient()
    {
        return new FaceServiceRestClient("YOUR_FACE_API_SUBSCRIPTION_KEY");
    }

    /**
     * Each detection runs once per image: onPostExecute either reports an error or starts the next
     * task in the chain with the same state.
     */
    private class DetectionTask extends AsyncTask<FaceCompareState, String, Face[]>
    {
        private FaceCompareState mState;
        private FaceMessageProcessor mfaceMessageProcessor;
        private boolean mFailed;


        DetectionTask(FaceMessageProcessor facemessageProcessor, FaceCompareState state)
        {
            this.mfaceMessageProcessor = facemessageProcessor;
            mState = state;
        }

        @Override
        protected Face[] doInBackground(FaceCompareState... params)
        {
            // params[0] and mState refer to the same state object, because every execute call here
            // passes the state the task was built with.
            FaceCompareState state = params[0];
            FaceServiceClient faceServiceClient = state.faceServiceClient;
            Face[] faceList = null;

            try
            {
                byte[] imageBytes = null;

                // First pass detects the reference face, second pass the face to compare.
                if (state.referenceID == null)
                    imageBytes = state.referenceBytes;
                else
                    imageBytes = state.compareBytes;

                InputStream inputStream = new ByteArrayInputStream(imageBytes);
                FaceServiceClient.FaceAttributeType[] faceAttributes = {
                        FaceServiceClient.FaceAttributeType.Age,
                        FaceServiceClient.FaceAttributeType.Gender,
                        FaceServiceClient.FaceAttributeType.Glasses,
                        FaceServiceClient.FaceAttributeType.Smile,
                        FaceServiceClient.FaceAttributeType.HeadPose };
                // Each detection asks the service for face IDs and the listed attributes; only the
                // face ID of the result is used afterwards.
                faceList = faceServiceClient.detect(inputStream, true, true, faceAttributes);
            }
            catch(Exception e)
            {
                mFailed = true;
                faceList = null;
            }

            return faceList;
        }

        @Override
        protected void onPostExecute(Face[] faces)
        {
            // Each image must hold exactly one face. For example, a photo with two people gives
            // ERR_NO_FACE_DETECTED, as does a photo with no face.
            if (mFailed)
            {
                mfaceMessageProcessor.eventUpError(mState.messageBus, ERR_NO_FACE_UNKNOWN);
            }
            else if ((faces == null) || (faces.length != 1))
            {
                mfaceMessageProcessor.eventUpError(mState.messageBus, ERR_NO_FACE_DETECTED);
            }
            else if (mState.referenceID == null)
            {
                // Storing the reference ID before re-running on the same state makes the next
                // detection pick compareBytes.
                mState.referenceID = faces[0].faceId;
                DetectionTask detectTask = new DetectionTask(mfaceMessageProcessor, mState);
                detectTask.execute(mState);
            }
            else
            {
                mState.compareID = faces[0].faceId;
                VerificationTask verifyTask = new VerificationTask(mfaceMessageProcessor, mState);
                verifyTask.execute(mState);
            }
        }
    }

    private class VerificationTask extends AsyncTask<FaceCompareState, String, VerifyResult>
    {
        private FaceCompareState mState;
        private FaceMessageProcessor mfaceMessageProcessor;

        VerificationTask(FaceMessageProcessor facemessageProcessor, FaceCompareState state)
        {
            mfaceMessageProcessor = facemessageProcessor;
            mState = state;
        }

        @Override
        protected VerifyResult doInBackground(FaceCompareState... states)
        {
            FaceServiceClient faceServiceClient = mState.faceServiceClient;
            VerifyResult result = null;

            try
            {
                result = faceServiceClient.verify(mState.referenceID, mState.compareID);
            }
            catch(Exception e)
            {
                mfaceMessageProcessor.eventUpError(mState.messageBus, ERR_NO_FACE_UNKNOWN);
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(VerifyResult verifyResult)
        {
            // The error has already been reported when verification failed.
            if (verifyResult == null)
                return;

            // The service confidence lies between 0 and 1 and is scaled to a percentage and
            // truncated, so 0.873 becomes 87.3 and is sent as 87.
            Double dval = verifyResult.confidence * 100;
            mfaceMessageProcessor.eventUpSuccess(mState.messageBus, dval.intValue());
        }
    }

    /**
     * Only the first payload item is read, and Action is compared case-insensitively, so
     * VerifyFace and verifyface both match. Other actions get no reply, and a missing Action
     * throws out of processMessage.
     */
    @Override
    public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        OnescanMessagePayloadItem payloadItem = onescanMessage.getPayloadItemForIndex(0);
        JSONObject jsonObject = payloadItem.getPayloadObject();

        String action = jsonObject.getString("Action");

        if (action.toLowerCase().equals("verifyface"))
            processVerifyFace(onescanMessageBus, onescanMessage, jsonObject);
    }

    /**
     * Both images are decoded before any task starts, and the method returns at once; the outcome
     * reaches the host later from the task chain. A missing Face or CompareFace is reported as
     * ERR_NO_FACE_UNKNOWN.
     */
    private void processVerifyFace(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage, JSONObject jsonObject)
    {
        try
        {
            String referenceFace = jsonObject.getString("Face");
            String secondFace = jsonObject.getString("CompareFace");

            FaceCompareState state = new FaceCompareState();
            state.faceServiceClient = createFaceServiceClient();
            state.referenceBytes = Base64.decode(referenceFace, Base64.DEFAULT);
            state.compareBytes = Base64.decode(secondFace, Base64.DEFAULT);
            state.messageBus = onescanMessageBus;

            DetectionTask referenceFaceTask = new DetectionTask(this, state);
            referenceFaceTask.execute(state);
        }
        catch (JSONException e)
        {
            eventUpError(onescanMessageBus, ERR_NO_FACE_UNKNOWN);
        }
    }

    @Override
    public String processorType()
    {
        return "FaceAPI";
    }
}

package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Message extends TObject {
   TElASN1ConstrainedTag FMessage;
   TSBPKCS7ContentType FContentType;
   TElPKCS7EnvelopedData FEnvelopedData;
   TElPKCS7CompressedData FCompressedData;
   TElPKCS7SignedData FSignedData;
   TElPKCS7DigestedData FDigestedData;
   boolean FUseImplicitContent;
   byte[] FData;
   TElPKCS7EncryptedData FEncryptedData;
   TElPKCS7SignedAndEnvelopedData FSignedAndEnvelopedData;
   TElPKCS7AuthenticatedData FAuthenticatedData;
   TElPKCS7TimestampedData FTimestampedData;
   boolean FUseUndefSize;
   boolean FNoOuterContentInfo;
   byte[] FCustomContentType;
   boolean FAllowUnknownContentTypes;

   public TElPKCS7Message() {
      super();
      this.FMessage = TElASN1ConstrainedTag.createInstance();
      this.FEnvelopedData = new TElPKCS7EnvelopedData();
      this.FEnvelopedData.FOwner = this;
      this.FCompressedData = new TElPKCS7CompressedData();
      this.FCompressedData.FOwner = this;
      this.FSignedData = new TElPKCS7SignedData();
      this.FSignedData.FOwner = this;
      this.FDigestedData = new TElPKCS7DigestedData();
      this.FEncryptedData = new TElPKCS7EncryptedData();
      this.FEncryptedData.FOwner = this;
      this.FSignedAndEnvelopedData = new TElPKCS7SignedAndEnvelopedData();
      this.FSignedAndEnvelopedData.FOwner = this;
      this.FAuthenticatedData = new TElPKCS7AuthenticatedData();
      this.FTimestampedData = new TElPKCS7TimestampedData();
      this.FContentType = TSBPKCS7ContentType.ctData;
      this.FUseImplicitContent = false;
      this.FUseUndefSize = true;
      this.FNoOuterContentInfo = false;
      this.FAllowUnknownContentTypes = true;
      this.FCustomContentType = SBUtils.emptyArray();
      return;
   }

   @Override
   public void Destroy() {
      Object[] tempVar = new Object[]{this.FMessage};
      SBUtils.freeAndNil(tempVar);
      this.FMessage = (TElASN1ConstrainedTag)tempVar[0];
      Object[] tempVar1 = new Object[]{this.FEnvelopedData};
      SBUtils.freeAndNil(tempVar1);
      this.FEnvelopedData = (TElPKCS7EnvelopedData)tempVar1[0];
      Object[] tempVar2 = new Object[]{this.FCompressedData};
      SBUtils.freeAndNil(tempVar2);
      this.FCompressedData = (TElPKCS7CompressedData)tempVar2[0];
      Object[] tempVar3 = new Object[]{this.FSignedData};
      SBUtils.freeAndNil(tempVar3);
      this.FSignedData = (TElPKCS7SignedData)tempVar3[0];
      Object[] tempVar4 = new Object[]{this.FDigestedData};
      SBUtils.freeAndNil(tempVar4);
      this.FDigestedData = (TElPKCS7DigestedData)tempVar4[0];
      Object[] tempVar5 = new Object[]{this.FEncryptedData};
      SBUtils.freeAndNil(tempVar5);
      this.FEncryptedData = (TElPKCS7EncryptedData)tempVar5[0];
      Object[] tempVar6 = new Object[]{this.FSignedAndEnvelopedData};
      SBUtils.freeAndNil(tempVar6);
      this.FSignedAndEnvelopedData = (TElPKCS7SignedAndEnvelopedData)tempVar6[0];
      Object[] tempVar7 = new Object[]{this.FAuthenticatedData};
      SBUtils.freeAndNil(tempVar7);
      this.FAuthenticatedData = (TElPKCS7AuthenticatedData)tempVar7[0];
      Object[] tempVar8 = new Object[]{this.FTimestampedData};
      SBUtils.freeAndNil(tempVar8);
      this.FTimestampedData = (TElPKCS7TimestampedData)tempVar8[0];
      byte[][] arr = new byte[1][];
      system.fpc_initialize_array_dynarr(arr, 0);
      arr[0] = this.FData;
      byte[][] arr1 = new byte[1][];
      system.fpc_initialize_array_dynarr(arr1, 0);
      arr1[0] = this.FCustomContentType;
      SBUtils.releaseArrays(arr, arr1);
      this.FData = arr[0];
      this.FCustomContentType = arr1[0];
      super.Destroy();
      return;
   }

   public final int loadFromBuffer(byte[] Buffer) {
      int result;
      SBUtils.checkLicenseKey();
      this.FMessage.clear();
      this.clear();
      if(this.FMessage.loadFromBufferSingle(Buffer) != -1) {
         result = this.processMessage();
      } else {
         result = 7681;
         this.FMessage.clear();
      }

      return result;
   }

   public final int loadFromStream(TElStream Stream, int Count) {
      int result;
      SBUtils.checkLicenseKey();
      this.FMessage.clear();
      this.clear();
      this.FMessage.setMaxSimpleTagLength(8192);
      if(!this.FMessage.loadFromStreamSingle(Stream, Count)) {
         result = 7681;
         this.FMessage.clear();
      } else {
         result = this.processMessage();
      }

      return result;
   }

   protected final void saveMessage(TElASN1ConstrainedTag Tag) {
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
      STag.setTagId((byte)6);
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      CTag.setTagId((byte)-96);
      CTag.setUndefSize(this.FUseUndefSize);
      switch(this.FContentType.fpcOrdinal()) {
      case 0:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
         STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
         STag.setTagId((byte)4);
         STag.setContent(SBUtils.cloneArray(this.FData));
         break;
      case 1:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
         this.saveSignedData(CTag);
         break;
      case 2:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA));
         this.saveEnvelopedData(CTag);
         break;
      case 3:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA));
         this.saveSignedAndEnvelopedData(CTag);
         break;
      case 4:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA));
         this.saveDigestedData(CTag);
         break;
      case 5:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA));
         this.saveEncryptedData(CTag);
         break;
      case 6:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA));
         this.saveAuthenticatedData(CTag);
         break;
      case 7:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA));
         this.saveCompressedData(CTag);
         break;
      case 8:
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA));
         this.saveTimestampedData(CTag);
         break;
      case 9:
         if((this.FCustomContentType != null?this.FCustomContentType.length:0) > 0) {
            STag.setContent(this.FCustomContentType);
            STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
            STag.setTagId((byte)4);
            STag.setWriteHeader(false);
            STag.setContent(SBUtils.cloneArray(this.FData));
         }
      }

   }

   public final void saveToStream(TElStream Stream) {
      this.FMessage.clear();
      this.FMessage.setTagId((byte)48);
      this.FMessage.setUndefSize(this.FUseUndefSize);
      this.saveMessage(this.FMessage);
      this.FMessage.saveToStream(Stream);
   }

   public final boolean saveToBuffer(byte[][] Buffer, int[] Size) {
      this.FMessage.clear();
      this.FMessage.setTagId((byte)48);
      this.FMessage.setUndefSize(this.FUseUndefSize);
      this.saveMessage(this.FMessage);
      TElASN1CustomTag tag = this.FMessage;
      byte[][] arr = new byte[1][];
      system.fpc_initialize_array_dynarr(arr, 0);
      arr[0] = Buffer[0];
      int[] arr1 = new int[]{Size[0]};
      boolean result = tag.saveToBuffer(arr, arr1);
      Buffer[0] = arr[0];
      Size[0] = arr1[0];
      return result;
   }

   public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size) {
      int Tmp = Size.value;
      byte[][] arr = new byte[1][];
      system.fpc_initialize_array_dynarr(arr, 0);
      arr[0] = Buffer;
      int[] arr1 = new int[]{Tmp};
      boolean result = this.saveToBuffer(arr, arr1);
      byte[] Saved = arr[0];
      Tmp = arr1[0];
      Size.value = Tmp;
      return result;
   }

   public final void reset() {
      this.clear();
      this.FMessage.clear();
   }

   protected final int processMessage() {
      if(this.FMessage.getCount() >= 1) {
         TElASN1CustomTag ObjTag;
         TElASN1CustomTag InnerTag;
         if(!this.FNoOuterContentInfo) {
            TElASN1CustomTag Tag = this.FMessage.getField(0);
            if(!Tag.checkType((byte)48, true)) {
               return 7683;
            }

            if(((TElASN1ConstrainedTag)Tag).getCount() < 1) {
               return 7683;
            }

            ObjTag = ((TElASN1ConstrainedTag)Tag).getField(0);
            if(ObjTag.getIsConstrained() || (ObjTag.getTagId() & 255) != 6) {
               return 7683;
            }

            if(((TElASN1ConstrainedTag)Tag).getCount() < 2) {
               InnerTag = null;
            } else {
               InnerTag = ((TElASN1ConstrainedTag)Tag).getField(1);
               if(!InnerTag.getIsConstrained()) {
                  return 7683;
               }

               if(((TElASN1ConstrainedTag)InnerTag).getCount() < 1) {
                  return 7683;
               }

               InnerTag = ((TElASN1ConstrainedTag)InnerTag).getField(0);
            }
         } else {
            InnerTag = this.FMessage.getField(0);
            ObjTag = null;
         }

         int result;
         byte[] Cnt;
         if(ObjTag == null) {
            Cnt = SBUtils.emptyArray();
         } else {
            Cnt = ((TElASN1SimpleTag)ObjTag).getContent();
         }

         // without an outer ContentInfo the preset content type decides how the data is parsed
         if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 0) {
            this.FContentType = TSBPKCS7ContentType.ctData;
            result = this.processData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 1) {
            this.FContentType = TSBPKCS7ContentType.ctSignedData;
            result = this.processSignedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 2) {
            this.FContentType = TSBPKCS7ContentType.ctEnvelopedData;
            result = this.processEnvelopedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_COMPRESSED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 7) {
            this.FContentType = TSBPKCS7ContentType.ctCompressedData;
            result = this.processCompressedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 3) {
            this.FContentType = TSBPKCS7ContentType.ctSignedAndEnvelopedData;
            result = this.processSignedEnvelopedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DIGESTED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 4) {
            this.FContentType = TSBPKCS7ContentType.ctDigestedData;
            result = this.processDigestData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 5) {
            this.FContentType = TSBPKCS7ContentType.ctEncryptedData;
            result = this.processEncryptedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_AUTHENTICATED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 6) {
            this.FContentType = TSBPKCS7ContentType.ctAuthenticatedData;
            result = this.processAuthenticatedData(InnerTag);
         } else if((ObjTag != null && SBUtils.compareContent(Cnt, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_TIMESTAMPED_DATA))) || ObjTag == null && this.FContentType.fpcOrdinal() == 8) {
            this.FContentType = TSBPKCS7ContentType.ctTimestampedData;
            result = this.processTimestampedData(InnerTag);
         } else if(!this.FAllowUnknownContentTypes) {
            result = 7684;
         } else {
            this.FContentType = TSBPKCS7ContentType.ctUnknown;
            if(ObjTag != null) {
               this.FCustomContentType = Cnt;
            }

            result = this.processUnknownData(InnerTag);
         }

         return result;
      } else {
         return 7682;
      }
   }

   protected int processData(TElASN1CustomTag Tag) {
      int result = 0;
      if(Tag == null) {
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = this.FData;
         SBUtils.setLength(arr, 0);
         this.FData = arr[0];
      } else if((Tag.getTagNum() & 255) == 4) {
         if(Tag.getIsConstrained()) {
            int MsgSize = 0;
            TElASN1ConstrainedTag tempVar = (TElASN1ConstrainedTag)Tag;
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = this.FData;
            int[] arr1 = new int[]{MsgSize};
            tempVar.saveContentToBuffer(arr, arr1);
            this.FData = arr[0];
            MsgSize = arr1[0];
            byte[][] arr2 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr2, 0);
            arr2[0] = this.FData;
            SBUtils.setLength(arr2, MsgSize);
            this.FData = arr2[0];
            TElASN1ConstrainedTag tempVar1 = (TElASN1ConstrainedTag)Tag;
            byte[][] arr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            arr3[0] = this.FData;
            int[] arr4 = new int[]{MsgSize};
            tempVar1.saveContentToBuffer(arr3, arr4);
            this.FData = arr3[0];
            MsgSize = arr4[0];
            byte[][] arr5 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr5, 0);
            arr5[0] = this.FData;
            SBUtils.setLength(arr5, MsgSize);
            this.FData = arr5[0];
         } else {
            this.FData = ((TElASN1SimpleTag)Tag).getContent();
         }
      } else {
         result = 7685;
      }

      return result;
   }

   protected int processUnknownData(TElASN1CustomTag Tag) {
      int result = 0;
      int MsgSize;
      if(Tag == null) {
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = this.FData;
         SBUtils.setLength(arr, 0);
         this.FData = arr[0];
      } else if(!Tag.getIsConstrained()) {
         this.FData = ((TElASN1SimpleTag)Tag).getContent();
      } else {
         MsgSize = 0;
         TElASN1CustomTag tempVar = (TElASN1ConstrainedTag)Tag;
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = this.FData;
         int[] arr1 = new int[]{MsgSize};
         tempVar.saveToBuffer(arr, arr1);
         this.FData = arr[0];
         MsgSize = arr1[0];
         byte[][] arr2 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr2, 0);
         arr2[0] = this.FData;
         SBUtils.setLength(arr2, MsgSize);
         this.FData = arr2[0];
         TElASN1CustomTag tempVar1 = (TElASN1ConstrainedTag)Tag;
         byte[][] arr3 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr3, 0);
         arr3[0] = this.FData;
         int[] arr4 = new int[]{MsgSize};
         tempVar1.saveToBuffer(arr3, arr4);
         this.FData = arr3[0];
         MsgSize = arr4[0];
         byte[][] arr5 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr5, 0);
         arr5[0] = this.FData;
         SBUtils.setLength(arr5, MsgSize);
         this.FData = arr5[0];
      }

      return result;
   }

   public static final void extractEnvelopedDataPrefixAndPostfix(PKCS7ProcessSignedDataNestedVars ParentFrame, TElASN1ConstrainedTag EnvDataTag, byte[][] Prefix, byte[][] Postfix) {
      byte[] Buf = new byte[0];
      Postfix[0] = SBUtils.emptyArray();
      Prefix[0] = SBUtils.emptyArray();
      int TagSz;
      if(EnvDataTag.getCount() == 1 && EnvDataTag.getField(0).checkType((byte)6, false)) {
         TagSz = 0;
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = Prefix[0];
         int[] arr1 = new int[]{TagSz};
         EnvDataTag.saveToBuffer(arr, 0, arr1);
         Prefix[0] = arr[0];
         TagSz = arr1[0];
         byte[][] arr2 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr2, 0);
         arr2[0] = Prefix[0];
         SBUtils.setLength(arr2, TagSz);
         Prefix[0] = arr2[0];
         byte[][] arr3 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr3, 0);
         arr3[0] = Prefix[0];
         int[] arr4 = new int[]{TagSz};
         EnvDataTag.saveToBuffer(arr3, 0, arr4);
         Prefix[0] = arr3[0];
         TagSz = arr4[0];
         byte[][] arr5 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr5, 0);
         arr5[0] = Prefix[0];
         SBUtils.setLength(arr5, TagSz);
         Prefix[0] = arr5[0];
      } else if(EnvDataTag.getCount() >= 2 && EnvDataTag.getField(0).checkType((byte)6, false) && EnvDataTag.getField(1).checkType((byte)-96, true)) {
         if(!EnvDataTag.getUndefSize()) {
            Prefix[0] = SBASN1Tree.asn1WriteTagAndLength(EnvDataTag.getTagId() & 255, EnvDataTag.getTagContentSize());
         } else {
            Prefix[0] = SBUtils.sbConcatArrays((byte)(EnvDataTag.getTagId() & 255), SBUtils.getByteArrayFromByte((byte)-128));
            Postfix[0] = SBUtils.bytesOfString("\u0000\u0000");
         }

         TagSz = 0;
         TElASN1CustomTag OidTag = EnvDataTag.getField(0);
         byte[][] arr7 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr7, 0);
         arr7[0] = Buf;
         int[] arr8 = new int[]{TagSz};
         OidTag.saveToBuffer(arr7, arr8);
         Buf = arr7[0];
         TagSz = arr8[0];
         byte[][] arr9 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr9, 0);
         arr9[0] = Buf;
         SBUtils.setLength(arr9, TagSz);
         Buf = arr9[0];
         OidTag = EnvDataTag.getField(0);
         byte[][] arr11 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr11, 0);
         arr11[0] = Buf;
         int[] arr12 = new int[]{TagSz};
         OidTag.saveToBuffer(arr11, arr12);
         Buf = arr11[0];
         TagSz = arr12[0];
         byte[][] arr13 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr13, 0);
         arr13[0] = Buf;
         SBUtils.setLength(arr13, TagSz);
         Buf = arr13[0];
         Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], Buf);
         TElASN1CustomTag ContentTag;
         TElASN1CustomTag InnerTag;
         if(!EnvDataTag.getField(1).getUndefSize()) {
            ContentTag = EnvDataTag.getField(1);
            Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], SBASN1Tree.asn1WriteTagAndLength(ContentTag.getTagId() & 255, ContentTag.getTagContentSize()));
         } else {
            Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], SBUtils.sbConcatArrays((byte)(EnvDataTag.getField(1).getTagId() & 255), SBUtils.getByteArrayFromByte((byte)-128)));
            Postfix[0] = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0000\u0000"), Postfix[0]);
         }

         InnerTag = ((TElASN1ConstrainedTag)EnvDataTag.getField(1)).getField(0);
         if(!InnerTag.getUndefSize()) {
            if(!InnerTag.getIsConstrained()) {
               Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], SBASN1Tree.asn1WriteTagAndLength(InnerTag.getTagId() & 255, ((TElASN1SimpleTag)InnerTag).getDataSource().getSize()));
            } else {
               Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], SBASN1Tree.asn1WriteTagAndLength(InnerTag.getTagId() & 255, InnerTag.getTagContentSize()));
            }
         } else if(!InnerTag.getIsConstrained()) {
            Prefix[0] = SBUtils.sbConcatArrays(Prefix[0], SBUtils.sbConcatArrays((byte)(InnerTag.getTagId() & 255), SBUtils.getByteArrayFromByte((byte)-128)));
            Postfix[0] = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0000\u0000"), Postfix[0]);
         }
      }

   }

   protected int processSignedData(TElASN1CustomTag Tag) {
      PKCS7ProcessSignedDataNestedVars nestedVars = new PKCS7ProcessSignedDataNestedVars();
      byte[] TmpS = new byte[0];
      byte[] EnvDataPrefix = new byte[0];
      byte[] EnvDataPostfix = new byte[0];
      byte[] Empty = SBUtils.emptyArray();
      this.FSignedData.FEncodedCertificates = Empty;
      Empty = SBUtils.emptyArray();
      this.FSignedData.FEncodedCRLs = Empty;
      if(!Tag.getIsConstrained() || (Tag.getTagId() & 255) != 48) {
         return 7695;
      }

      if(((TElASN1ConstrainedTag)Tag).getCount() < 4) {
         return 7695;
      }

      if(((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2) {
         return 7695;
      }

      this.FUseUndefSize = Tag.getUndefSize();
      TElASN1SimpleTag STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0);
      byte[] Cnt = STag.getContent();
      if((Cnt != null?Cnt.length:0) < 1 || (Cnt[Cnt.length - 1] & 255) > 5) {
         return 7696;
      }

      this.FSignedData.FVersion = Cnt[Cnt.length - 1] & 255;
      if(!((TElASN1ConstrainedTag)Tag).getField(1).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(1).getTagId() & 255) != 49) {
         return 7695;
      }

      if(!((TElASN1ConstrainedTag)Tag).getField(2).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(2).getTagId() & 255) != 48) {
         return 7695;
      }

      this.getSignedData().clearContentParts();
      TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2);
      TElPKCS7SignedData SignedData = this.getSignedData();
      byte[][] arr = new byte[1][];
      system.fpc_initialize_array_dynarr(arr, 0);
      arr[0] = TmpS;
      boolean ContentProcessed = SBPKCS7.processContentInfo(ContentTag, SignedData, arr);
      TmpS = arr[0];
      if(!ContentProcessed) {
         return 7695;
      }

      this.getSignedData().setContentType(TmpS);
      ContentTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2);
      byte[][] arr1 = new byte[1][];
      system.fpc_initialize_array_dynarr(arr1, 0);
      arr1[0] = EnvDataPrefix;
      byte[][] arr2 = new byte[1][];
      system.fpc_initialize_array_dynarr(arr2, 0);
      arr2[0] = EnvDataPostfix;
      extractEnvelopedDataPrefixAndPostfix(nestedVars, ContentTag, arr1, arr2);
      EnvDataPrefix = arr1[0];
      EnvDataPostfix = arr2[0];
      this.FSignedData.FEnvelopedContentPrefix = EnvDataPrefix;
      this.FSignedData.FEnvelopedContentPostfix = EnvDataPostfix;
      if(((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained() && (((TElASN1ConstrainedTag)Tag).getField(3).getTagId() & 255) == 160 && ((TElASN1ConstrainedTag)Tag).getCount() > 4) {
         int result = 7695;
         int Sz;
         try {
            this.processCertificates((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(3), this.FSignedData.FCertStorage);
            Sz = 0;
            TElASN1CustomTag CertsTag = ((TElASN1ConstrainedTag)Tag).getField(3);
            byte[][] arr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            arr3[0] = this.FSignedData.FEncodedCertificates;
            int[] arr4 = new int[]{Sz};
            CertsTag.saveToBuffer(arr3, arr4);
            this.FSignedData.FEncodedCertificates = arr3[0];
            Sz = arr4[0];
            byte[][] arr5 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr5, 0);
            arr5[0] = this.FSignedData.FEncodedCertificates;
            SBUtils.setLength(arr5, Sz);
            this.FSignedData.FEncodedCertificates = arr5[0];
            CertsTag = ((TElASN1ConstrainedTag)Tag).getField(3);
            byte[][] arr6 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr6, 0);
            arr6[0] = this.FSignedData.FEncodedCertificates;
            int[] arr7 = new int[]{Sz};
            CertsTag.saveToBuffer(arr6, arr7);
            this.FSignedData.FEncodedCertificates = arr6[0];
            Sz = arr7[0];
            byte[][] arr8 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr8, 0);
            arr8[0] = this.FSignedData.FEncodedCertificates;
            SBUtils.setLength(arr8, Sz);
            this.FSignedData.FEncodedCertificates = arr8[0];
         } catch (Throwable e) {
            return result;
         }

         if(((TElASN1ConstrainedTag)Tag).getField(4).getIsConstrained() && (((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) == 161 && ((TElASN1ConstrainedTag)Tag).getCount() > 5) {
            try {
               this.processCRLs((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(4), this.FSignedData.FCRLStorage, this.FSignedData.FOCSPStorage);
               Sz = 0;
               TElASN1CustomTag CRLsTag = ((TElASN1ConstrainedTag)Tag).getField(4);
               byte[][] arr9 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr9, 0);
               arr9[0] = this.FSignedData.FEncodedCRLs;
               int[] arr10 = new int[]{Sz};
               CRLsTag.saveToBuffer(arr9, arr10);
               this.FSignedData.FEncodedCRLs = arr9[0];
               Sz = arr10[0];
               byte[][] arr11 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr11, 0);
               arr11[0] = this.FSignedData.FEncodedCRLs;
               SBUtils.setLength(arr11, Sz);
               this.FSignedData.FEncodedCRLs = arr11[0];
               CRLsTag = ((TElASN1ConstrainedTag)Tag).getField(4);
               byte[][] arr12 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr12, 0);
               arr12[0] = this.FSignedData.FEncodedCRLs;
               int[] arr13 = new int[]{Sz};
               CRLsTag.saveToBuffer(arr12, arr13);
               this.FSignedData.FEncodedCRLs = arr12[0];
               Sz = arr13[0];
               byte[][] arr14 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr14, 0);
               arr14[0] = this.FSignedData.FEncodedCRLs;
               SBUtils.setLength(arr14, Sz);
               this.FSignedData.FEncodedCRLs = arr14[0];
            } catch (Throwable e) {
               return result;
            }

            if(!((TElASN1ConstrainedTag)Tag).getField(5).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(5).getTagId() & 255) != 49) {
               return 7695;
            }

            return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(5), this.getSignedData().FSignerList);
         }

         if(!((TElASN1ConstrainedTag)Tag).getField(4).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) != 49) {
            return 7695;
         }

         return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(4), this.getSignedData().FSignerList);
      }

      if(((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained() && (((TElASN1ConstrainedTag)Tag).getField(3).getTagId() & 255) == 161 && ((TElASN1ConstrainedTag)Tag).getCount() > 4) {
         if(!((TElASN1ConstrainedTag)Tag).getField(4).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) != 49) {
            return 7695;
         }

         return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(4), this.getSignedData().FSignerList);
      }

      if(!((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(3).getTagId() & 255) != 49) {
         return 7695;
      }

      return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(3), this.getSignedData().FSignerList);
   }

   protected int processEnvelopedData(TElASN1CustomTag Tag) {
      int result;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         if(((TElASN1ConstrainedTag)Tag).getCount() >= 3) {
            if(((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2) {
               return 7686;
            }

            TElASN1SimpleTag STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0);
            byte[] Content = STag.getContent();
            int Last = (Content != null?Content.length:0) - 1;
            if(Last < 0 || (Content[Last] & 255) != 0 && (Content[Last] & 255) != 2) {
               return 7687;
            }

            int Idx = 1;
            TElASN1ConstrainedTag CTag;
            if(((TElASN1ConstrainedTag)Tag).getField(Idx).checkType((byte)-96, true)) {
               CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(Idx);
               int LastField = CTag.getCount() - 1;
               for(int I = 0; I <= LastField; ++I) {
                  if(CTag.getField(I).checkType((byte)-96, true)) {
                     this.processCertificates((TElASN1ConstrainedTag)CTag.getField(I), this.FEnvelopedData.FOriginatorCertificates);
                  } else if(CTag.getField(I).checkType((byte)-95, true)) {
                     this.processCRLs((TElASN1ConstrainedTag)CTag.getField(I), this.FEnvelopedData.FOriginatorCRLs, (TElOCSPResponseStorage)null);
                  }
               }

               ++Idx;
            }

            if(!((TElASN1ConstrainedTag)Tag).getField(Idx).getIsConstrained()) {
               return 7686;
            }

            CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(Idx);
            result = this.processRecipientInfos(CTag, this.FEnvelopedData.FRecipientList);
            if(result == 0) {
               ++Idx;
               if(((TElASN1ConstrainedTag)Tag).getCount() > Idx && ((TElASN1ConstrainedTag)Tag).getField(Idx).getIsConstrained() && (((TElASN1ConstrainedTag)Tag).getField(Idx).getTagId() & 255) == 48) {
                  CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(Idx);
                  result = this.processEncryptedContentInfo(CTag, this.FEnvelopedData.getEncryptedContent());
                  ++Idx;
                  if(((TElASN1ConstrainedTag)Tag).getCount() > Idx) {
                     if(!((TElASN1ConstrainedTag)Tag).getField(Idx).checkType((byte)-95, true)) {
                        return 7686;
                     }

                     result = SBPKCS7.processAttributes(((TElASN1ConstrainedTag)Tag).getField(Idx), this.FEnvelopedData.FUnprotectedAttributes);
                  }
               } else {
                  result = 7686;
               }
            }
         } else {
            result = 7686;
         }
      } else {
         result = 7686;
      }

      return result;
   }

   protected int processSignedEnvelopedData(TElASN1CustomTag Tag) {
      byte[] Empty = SBUtils.emptyArray();
      this.FSignedAndEnvelopedData.FEncodedCertificates = Empty;
      Empty = SBUtils.emptyArray();
      this.FSignedAndEnvelopedData.FEncodedCRLs = Empty;
      int result;
      if(!Tag.getIsConstrained() || (Tag.getTagId() & 255) != 48) {
         return 7706;
      }

      if(((TElASN1ConstrainedTag)Tag).getCount() < 5) {
         return 7706;
      }

      if(((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2) {
         return 7706;
      }

      if(!SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0)).getContent(), SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\u0001", (short)0)))) {
         return 7707;
      }

      this.FSignedAndEnvelopedData.FVersion = 1;
      if(!((TElASN1ConstrainedTag)Tag).getField(1).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(1).getTagId() & 255) != 49) {
         return 7706;
      }

      result = this.processRecipientInfos(((TElASN1ConstrainedTag)Tag).getField(1), this.FSignedAndEnvelopedData.FRecipientList);
      if(result != 0) {
         return result;
      }

      if(!((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained()) {
         return 7706;
      }

      result = this.processEncryptedContentInfo((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(3), this.FSignedAndEnvelopedData.FEncryptedContent);
      if(result != 0) {
         return result;
      }

      if(!((TElASN1ConstrainedTag)Tag).getField(4).getIsConstrained()) {
         return 7706;
      }

      if((((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) != 160 || ((TElASN1ConstrainedTag)Tag).getCount() <= 5) {
         if((((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) != 161 || ((TElASN1ConstrainedTag)Tag).getCount() <= 5) {
            if((((TElASN1ConstrainedTag)Tag).getField(4).getTagId() & 255) != 49) {
               return 7706;
            }

            return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(4), this.FSignedAndEnvelopedData.FSignerList);
         }

         if(!((TElASN1ConstrainedTag)Tag).getField(5).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(5).getTagId() & 255) != 49) {
            return 7706;
         }

         return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(5), this.FSignedAndEnvelopedData.FSignerList);
      }

      result = 7706;
      int Sz;
      try {
         this.processCertificates((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(4), this.FSignedAndEnvelopedData.FCertStorage);
         Sz = 0;
         TElASN1CustomTag CertsTag = ((TElASN1ConstrainedTag)Tag).getField(4);
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = this.FSignedAndEnvelopedData.FEncodedCertificates;
         int[] arr1 = new int[]{Sz};
         CertsTag.saveToBuffer(arr, arr1);
         this.FSignedAndEnvelopedData.FEncodedCertificates = arr[0];
         Sz = arr1[0];
         byte[][] arr2 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr2, 0);
         arr2[0] = this.FSignedAndEnvelopedData.FEncodedCertificates;
         SBUtils.setLength(arr2, Sz);
         this.FSignedAndEnvelopedData.FEncodedCertificates = arr2[0];
         CertsTag = ((TElASN1ConstrainedTag)Tag).getField(4);
         byte[][] arr3 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr3, 0);
         arr3[0] = this.FSignedAndEnvelopedData.FEncodedCertificates;
         int[] arr4 = new int[]{Sz};
         CertsTag.saveToBuffer(arr3, arr4);
         this.FSignedAndEnvelopedData.FEncodedCertificates = arr3[0];
         Sz = arr4[0];
         byte[][] arr5 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr5, 0);
         arr5[0] = this.FSignedAndEnvelopedData.FEncodedCertificates;
         SBUtils.setLength(arr5, Sz);
         this.FSignedAndEnvelopedData.FEncodedCertificates = arr5[0];
      } catch (Throwable e) {
         return result;
      }

      if((((TElASN1ConstrainedTag)Tag).getField(5).getTagId() & 255) != 161 || ((TElASN1ConstrainedTag)Tag).getCount() <= 6) {
         if((((TElASN1ConstrainedTag)Tag).getField(5).getTagId() & 255) != 49) {
            return 7706;
         }

         return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(5), this.FSignedAndEnvelopedData.FSignerList);
      }

      try {
         this.processCRLs((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(5), this.FSignedAndEnvelopedData.FCRLStorage, this.FSignedAndEnvelopedData.FOCSPStorage);
         Sz = 0;
         TElASN1CustomTag CRLsTag = ((TElASN1ConstrainedTag)Tag).getField(5);
         byte[][] arr6 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr6, 0);
         arr6[0] = this.FSignedAndEnvelopedData.FEncodedCRLs;
         int[] arr7 = new int[]{Sz};
         CRLsTag.saveToBuffer(arr6, arr7);
         this.FSignedAndEnvelopedData.FEncodedCRLs = arr6[0];
         Sz = arr7[0];
         byte[][] arr8 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr8, 0);
         arr8[0] = this.FSignedAndEnvelopedData.FEncodedCRLs;
         SBUtils.setLength(arr8, Sz);
         this.FSignedAndEnvelopedData.FEncodedCRLs = arr8[0];
         CRLsTag = ((TElASN1ConstrainedTag)Tag).getField(5);
         byte[][] arr9 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr9, 0);
         arr9[0] = this.FSignedAndEnvelopedData.FEncodedCRLs;
         int[] arr10 = new int[]{Sz};
         CRLsTag.saveToBuffer(arr9, arr10);
         this.FSignedAndEnvelopedData.FEncodedCRLs = arr9[0];
         Sz = arr10[0];
         byte[][] arr11 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr11, 0);
         arr11[0] = this.FSignedAndEnvelopedData.FEncodedCRLs;
         SBUtils.setLength(arr11, Sz);
         this.FSignedAndEnvelopedData.FEncodedCRLs = arr11[0];
      } catch (Throwable e) {
         return result;
      }

      return this.processSignerInfos(((TElASN1ConstrainedTag)Tag).getField(6), this.FSignedAndEnvelopedData.FSignerList);
   }

   protected int processCompressedData(TElASN1CustomTag Tag) {
      int result = 0;
      TElASN1ConstrainedTag subTag;
      if(Tag.checkType((byte)48, true) && ((TElASN1ConstrainedTag)Tag).getCount() == 3) {
         if(!((TElASN1ConstrainedTag)Tag).getField(0).checkType((byte)2, false) || !SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0)).getContent(), SBUtils.getByteArrayFromByte((byte)0))) {
            return 7710;
         }

         this.FCompressedData.FVersion = 0;
         if(((TElASN1ConstrainedTag)Tag).getField(1).checkType((byte)48, true) && ((TElASN1ConstrainedTag)Tag).getField(2).checkType((byte)48, true)) {
            subTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(1);
            if(subTag.getCount() >= 1 && subTag.getField(0).checkType((byte)6, false) && SBUtils.compareContent(((TElASN1SimpleTag)subTag.getField(0)).getContent(), TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB))) {
               subTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2);
               if(subTag.getCount() < 2 || !subTag.getField(0).checkType((byte)6, false) || !subTag.getField(1).checkType((byte)-96, true)) {
                  return 7710;
               }

               this.FCompressedData.setContentType(((TElASN1SimpleTag)subTag.getField(0)).getContent());
               if(!subTag.getField(1).getIsConstrained()) {
                  this.FCompressedData.addContentPart(((TElASN1SimpleTag)subTag.getField(1)).getDataSource());
               } else {
                  int LastPart = ((TElASN1ConstrainedTag)subTag.getField(1)).getCount() - 1;
                  for(int I = 0; I <= LastPart; ++I) {
                     if(((TElASN1ConstrainedTag)subTag.getField(1)).getField(I).checkType((byte)36, true)) {
                        TElASN1ConstrainedTag OctTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)subTag.getField(1)).getField(I);
                        int LastOct = OctTag.getCount() - 1;
                        for(int J = 0; J <= LastOct; ++J) {
                           if(!OctTag.getField(J).checkType((byte)4, false)) {
                              return 7711;
                           }

                           this.FCompressedData.addContentPart(((TElASN1SimpleTag)OctTag.getField(J)).getDataSource());
                        }
                     } else {
                        if(!((TElASN1ConstrainedTag)subTag.getField(1)).getField(I).checkType((byte)4, false)) {
                           return 7711;
                        }

                        this.FCompressedData.addContentPart(((TElASN1SimpleTag)((TElASN1ConstrainedTag)subTag.getField(1)).getField(I)).getDataSource());
                     }
                  }
               }
            } else {
               result = 7710;
            }
         } else {
            result = 7710;
         }
      } else {
         result = 7710;
      }

      return result;
   }

   protected int processDigestData(TElASN1CustomTag Tag) {
      byte[] CT = new byte[0];
      byte[] Cont = new byte[0];
      int result = 0;
      int Sz;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         if(((TElASN1ConstrainedTag)Tag).getCount() == 4) {
            if((((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2 || ((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained()) {
               return 7702;
            }

            if(!SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0)).getContent(), SBUtils.getByteArrayFromByte((byte)0))) {
               return 7703;
            }

            TElASN1CustomTag AlgTag = ((TElASN1ConstrainedTag)Tag).getField(1);
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = this.FDigestedData.FDigestAlgorithm;
            byte[][] arr1 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr1, 0);
            arr1[0] = this.FDigestedData.FDigestAlgorithmParams;
            SBPKCS7Utils.processAlgorithmIdentifier(AlgTag, arr, arr1, false);
            this.FDigestedData.FDigestAlgorithm = arr[0];
            this.FDigestedData.FDigestAlgorithmParams = arr1[0];
            if(!((TElASN1ConstrainedTag)Tag).getField(2).getIsConstrained()) {
               return 7702;
            }

            Sz = 0;
            byte[][] arr2 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr2, 0);
            arr2[0] = Cont;
            SBUtils.setLength(arr2, Sz);
            Cont = arr2[0];
            TElASN1ConstrainedTag tempVar = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2);
            byte[][] arr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            arr3[0] = Cont;
            int[] arr4 = new int[]{Sz};
            byte[][] arr5 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr5, 0);
            arr5[0] = CT;
            SBPKCS7.processContentInfo(tempVar, arr3, arr4, arr5);
            Cont = arr3[0];
            Sz = arr4[0];
            CT = arr5[0];
            byte[][] arr6 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr6, 0);
            arr6[0] = Cont;
            SBUtils.setLength(arr6, Sz);
            Cont = arr6[0];
            TElASN1ConstrainedTag tempVar1 = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2);
            byte[][] arr7 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr7, 0);
            arr7[0] = Cont;
            int[] arr8 = new int[]{Sz};
            byte[][] arr9 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr9, 0);
            arr9[0] = CT;
            SBPKCS7.processContentInfo(tempVar1, arr7, arr8, arr9);
            Cont = arr7[0];
            Sz = arr8[0];
            CT = arr9[0];
            this.FDigestedData.FContent = Cont;
            if(((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(3).getTagId() & 255) != 4) {
               result = 7702;
            } else {
               this.FDigestedData.FDigest = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(3)).getContent();
            }
         } else {
            result = 7702;
         }
      } else {
         result = 7702;
      }

      return result;
   }

   protected int processEncryptedData(TElASN1CustomTag Tag) {
      int result = 0;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         if(((TElASN1ConstrainedTag)Tag).getCount() == 2) {
            if((((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2 || ((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained()) {
               return 7704;
            }

            if(!SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0)).getContent(), SBUtils.getByteArrayFromByte((byte)0))) {
               return 7705;
            }

            if(!((TElASN1ConstrainedTag)Tag).getField(1).getIsConstrained()) {
               return 7704;
            }

            TElASN1ConstrainedTag InnerTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(1);
            return this.processEncryptedContentInfo(InnerTag, this.FEncryptedData.FEncryptedContent);
         }

         result = 7704;
      } else {
         result = 7704;
      }

      return result;
   }

   protected int processAuthenticatedData(TElASN1CustomTag Tag) {
      int result = 0;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         int CurrParamIndex = 0;
         if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex && !((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getIsConstrained() && (((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) == 2) {
            if(!SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex)).getContent(), SBUtils.getByteArrayFromByte((byte)0))) {
               return 7709;
            }

            ++CurrParamIndex;
            if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
               // optional originator info
               if((((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) == 160) {
                  ++CurrParamIndex;
               }

               if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                  result = this.processRecipientInfos(((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex), this.FAuthenticatedData.FRecipientList);
                  if(result == 0) {
                     ++CurrParamIndex;
                     if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                        TElASN1CustomTag MacAlgTag = ((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex);
                        byte[][] arr = new byte[1][];
                        system.fpc_initialize_array_dynarr(arr, 0);
                        arr[0] = this.FAuthenticatedData.FMacAlgorithm;
                        byte[][] arr1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(arr1, 0);
                        arr1[0] = this.FAuthenticatedData.FMacAlgorithmParams;
                        result = SBPKCS7Utils.processAlgorithmIdentifier(MacAlgTag, arr, arr1, false);
                        this.FAuthenticatedData.FMacAlgorithm = arr[0];
                        this.FAuthenticatedData.FMacAlgorithmParams = arr1[0];
                        if(result == 0) {
                           ++CurrParamIndex;
                           if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                              if((((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) == 161) {
                                 TElASN1CustomTag DigestAlgTag = ((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex);
                                 byte[][] arr2 = new byte[1][];
                                 system.fpc_initialize_array_dynarr(arr2, 0);
                                 arr2[0] = this.FAuthenticatedData.FDigestAlgorithm;
                                 byte[][] arr3 = new byte[1][];
                                 system.fpc_initialize_array_dynarr(arr3, 0);
                                 arr3[0] = this.FAuthenticatedData.FDigestAlgorithmParams;
                                 result = SBPKCS7Utils.processAlgorithmIdentifier(DigestAlgTag, arr2, arr3, true);
                                 this.FAuthenticatedData.FDigestAlgorithm = arr2[0];
                                 this.FAuthenticatedData.FDigestAlgorithmParams = arr3[0];
                                 if(result != 0) {
                                    return result;
                                 }

                                 ++CurrParamIndex;
                              }

                              if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex && ((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getIsConstrained()) {
                                 this.FAuthenticatedData.clearContentParts();
                                 TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex);
                                 TElPKCS7AuthenticatedData AuthData = this.FAuthenticatedData;
                                 byte[][] arr4 = new byte[1][];
                                 system.fpc_initialize_array_dynarr(arr4, 0);
                                 arr4[0] = this.FAuthenticatedData.FContentType;
                                 boolean ContentProcessed = SBPKCS7.processContentInfo(ContentTag, AuthData, arr4);
                                 this.FAuthenticatedData.FContentType = arr4[0];
                                 if(!ContentProcessed) {
                                    result = 7708;
                                 } else {
                                    ++CurrParamIndex;
                                    if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                                       if((((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) == 162 && ((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getIsConstrained()) {
                                          result = SBPKCS7.processAttributes(((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex), this.FAuthenticatedData.FAuthenticatedAttributes);
                                          if(result != 0) {
                                             return result;
                                          }

                                          ++CurrParamIndex;
                                       }

                                       if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                                          if((((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) == 4 && !((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getIsConstrained()) {
                                             byte[] Mac = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex)).getContent();
                                             this.FAuthenticatedData.FMac = Mac;
                                             ++CurrParamIndex;
                                             if(((TElASN1ConstrainedTag)Tag).getCount() > CurrParamIndex) {
                                                if(!((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex).getTagId() & 255) != 163) {
                                                   return 7708;
                                                }

                                                result = SBPKCS7.processAttributes(((TElASN1ConstrainedTag)Tag).getField(CurrParamIndex), this.FAuthenticatedData.FUnauthenticatedAttributes);
                                             }
                                          } else {
                                             return 7708;
                                          }
                                       } else {
                                          result = 7708;
                                       }
                                    } else {
                                       result = 7708;
                                    }
                                 }
                              } else {
                                 return 7708;
                              }
                           } else {
                              result = 7708;
                           }
                        }
                     } else {
                        result = 7708;
                     }
                  }
               } else {
                  result = 7708;
               }
            } else {
               result = 7708;
            }
         } else {
            result = 7708;
         }
      } else {
         result = 7704;
      }

      return result;
   }

   protected int processTimestampedData(TElASN1CustomTag Tag) {
      byte[] Buffer = new byte[0];
      if(!Tag.getIsConstrained() || (Tag.getTagId() & 255) != 48) {
         return 7712;
      }

      int CurrParamIndex = 0;
      TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag)Tag;
      if(cTag.getCount() <= CurrParamIndex || cTag.getField(CurrParamIndex).getIsConstrained() || (cTag.getField(CurrParamIndex).getTagId() & 255) != 2) {
         return 7712;
      }

      if(!SBUtils.compareContent(((TElASN1SimpleTag)cTag.getField(CurrParamIndex)).getContent(), SBUtils.getByteArrayFromByte((byte)1))) {
         return 7713;
      }

      ++CurrParamIndex;
      if(cTag.getCount() > CurrParamIndex && cTag.getField(CurrParamIndex).checkType((byte)22, false)) {
         this.FTimestampedData.setDataURI(((TElASN1SimpleTag)cTag.getField(CurrParamIndex)).getContent());
         ++CurrParamIndex;
      } else {
         this.FTimestampedData.setDataURI(SBUtils.emptyArray());
      }

      int SubTagIndex;
      if(cTag.getCount() - 1 > CurrParamIndex && cTag.getField(CurrParamIndex).checkType((byte)48, true)) {
         this.FTimestampedData.setMetaDataAvailable(true);
         cTag = (TElASN1ConstrainedTag)cTag.getField(CurrParamIndex);
         if(cTag.getCount() < 1 || !cTag.getField(0).checkType((byte)1, false)) {
            return 7712;
         }

         this.FTimestampedData.setHashProtected(SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)cTag.getField(0)));
         SubTagIndex = 1;
         if(cTag.getCount() > SubTagIndex && cTag.getField(SubTagIndex).checkType((byte)12, false)) {
            this.FTimestampedData.setFileName(((TElASN1SimpleTag)cTag.getField(SubTagIndex)).getContent());
            ++SubTagIndex;
         } else {
            this.FTimestampedData.setFileName(SBUtils.emptyArray());
         }

         if(cTag.getCount() > SubTagIndex && cTag.getField(SubTagIndex).checkType((byte)22, false)) {
            this.FTimestampedData.setMediaType(((TElASN1SimpleTag)cTag.getField(SubTagIndex)).getContent());
            ++SubTagIndex;
         } else {
            this.FTimestampedData.setMediaType(SBUtils.emptyArray());
         }

         if(cTag.getCount() - 1 > SubTagIndex && !cTag.getField(SubTagIndex).checkType((byte)49, true)) {
            return 7712;
         }

         cTag = (TElASN1ConstrainedTag)Tag;
         ++CurrParamIndex;
      } else {
         this.FTimestampedData.setMetaDataAvailable(false);
      }

      this.FTimestampedData.clearContentParts();
      if(cTag.getCount() - 1 > CurrParamIndex && cTag.getField(CurrParamIndex).checkType((byte)4, false)) {
         this.FTimestampedData.addContentPart(((TElASN1SimpleTag)cTag.getField(CurrParamIndex)).getDataSource());
         ++CurrParamIndex;
      }

      if(cTag.getCount() - 1 != CurrParamIndex || !cTag.getField(CurrParamIndex).checkType((byte)-96, true)) {
         return 7712;
      }

      TElASN1ConstrainedTag TimestampsTag = (TElASN1ConstrainedTag)cTag.getField(CurrParamIndex);
      this.FTimestampedData.clearTimestamps();
      int LastTimestamp = TimestampsTag.getCount() - 1;
      for(SubTagIndex = 0; SubTagIndex <= LastTimestamp; ++SubTagIndex) {
         if(!TimestampsTag.getField(SubTagIndex).checkType((byte)48, true)) {
            return 7712;
         }

         TElASN1ConstrainedTag cSubTag = (TElASN1ConstrainedTag)TimestampsTag.getField(SubTagIndex);
         if(cSubTag.getCount() < 1 || !cSubTag.getField(0).checkType((byte)48, true)) {
            return 7712;
         }

         int I1 = this.FTimestampedData.addTimestamp();
         int Sz = 0;
         TElASN1ConstrainedTag TimestampTag = (TElASN1ConstrainedTag)cSubTag.getField(0);
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = Buffer;
         int[] arr1 = new int[]{Sz};
         TimestampTag.saveToBuffer(arr, 0, arr1);
         Buffer = arr[0];
         Sz = arr1[0];
         byte[][] arr2 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr2, 0);
         arr2[0] = Buffer;
         SBUtils.setLength(arr2, Sz);
         Buffer = arr2[0];
         TimestampTag = (TElASN1ConstrainedTag)cSubTag.getField(0);
         byte[][] arr3 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr3, 0);
         arr3[0] = Buffer;
         int[] arr4 = new int[]{Sz};
         TimestampTag.saveToBuffer(arr3, 0, arr4);
         Buffer = arr3[0];
         Sz = arr4[0];
         byte[][] arr5 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr5, 0);
         arr5[0] = Buffer;
         SBUtils.setLength(arr5, Sz);
         Buffer = arr5[0];
         this.FTimestampedData.getTimestamps(I1).setEncodedTimestamp(SBUtils.cloneArray(Buffer));
         if(cSubTag.getCount() > 1) {
            if(cSubTag.getCount() > 2 || !cSubTag.getField(1).checkType((byte)48, true)) {
               return 7712;
            }

            Sz = 0;
            TElASN1CustomTag CRLTag = cSubTag.getField(1);
            byte[][] arr6 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr6, 0);
            arr6[0] = Buffer;
            int[] arr7 = new int[]{Sz};
            CRLTag.saveToBuffer(arr6, 0, arr7);
            Buffer = arr6[0];
            Sz = arr7[0];
            byte[][] arr8 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr8, 0);
            arr8[0] = Buffer;
            SBUtils.setLength(arr8, Sz);
            Buffer = arr8[0];
            CRLTag = cSubTag.getField(1);
            byte[][] arr9 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr9, 0);
            arr9[0] = Buffer;
            int[] arr10 = new int[]{Sz};
            CRLTag.saveToBuffer(arr9, 0, arr10);
            Buffer = arr9[0];
            Sz = arr10[0];
            this.FTimestampedData.getTimestamps(I1).setEncodedCRL(Buffer);
         }

         Sz = 0;
         byte[][] arr11 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr11, 0);
         arr11[0] = Buffer;
         int[] arr12 = new int[]{Sz};
         cSubTag.saveToBuffer(arr11, 0, arr12);
         Buffer = arr11[0];
         Sz = arr12[0];
         byte[][] arr13 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr13, 0);
         arr13[0] = Buffer;
         SBUtils.setLength(arr13, Sz);
         Buffer = arr13[0];
         byte[][] arr14 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr14, 0);
         arr14[0] = Buffer;
         int[] arr15 = new int[]{Sz};
         cSubTag.saveToBuffer(arr14, 0, arr15);
         Buffer = arr14[0];
         Sz = arr15[0];
         this.FTimestampedData.getTimestamps(I1).setEncodedValue(Buffer);
      }

      return 0;
   }

   protected final void clear() {
      byte[][] arr = new byte[1][];
      system.fpc_initialize_array_dynarr(arr, 0);
      arr[0] = this.FData;
      SBUtils.setLength(arr, 0);
      this.FData = arr[0];
      this.FCustomContentType = SBUtils.emptyArray();
   }

   protected final int processRecipientInfos(TElASN1CustomTag Tag, ArrayList RecipientList) {
      int result = 0;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 49) {
         int Last = ((TElASN1ConstrainedTag)Tag).getCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            TElPKCS7Recipient Recipient = new TElPKCS7Recipient();
            RecipientList.add_2(Recipient);
            result = this.processRecipientInfo(((TElASN1ConstrainedTag)Tag).getField(I), Recipient);
            if(result != 0) {
               return result;
            }
         }

         result = 0;
      } else {
         result = 7689;
      }

      return result;
   }

   protected int processRecipientInfo(TElASN1CustomTag Tag, TElPKCS7Recipient Recipient) {
      int result = 0;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         if(((TElASN1ConstrainedTag)Tag).getCount() >= 4) {
            if(((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 255) != 2) {
               return 7690;
            }

            TElASN1SimpleTag STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0);
            byte[] Content = STag.getContent();
            int Last = (Content != null?Content.length:0) - 1;
            if(Last < 0 || (Content[Last] & 255) != 0) {
               return 7691;
            }

            result = SBPKCS7.processIssuerAndSerialNumber(((TElASN1ConstrainedTag)Tag).getField(1), Recipient.getIssuer());
            if(result == 0) {
               TElASN1CustomTag AlgTag = ((TElASN1ConstrainedTag)Tag).getField(2);
               byte[][] arr = new byte[1][];
               system.fpc_initialize_array_dynarr(arr, 0);
               arr[0] = Recipient.FKeyEncryptionAlgorithm;
               byte[][] arr1 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr1, 0);
               arr1[0] = Recipient.FKeyEncryptionAlgorithmParams;
               result = SBPKCS7Utils.processAlgorithmIdentifier(AlgTag, arr, arr1, false);
               Recipient.FKeyEncryptionAlgorithm = arr[0];
               Recipient.FKeyEncryptionAlgorithmParams = arr1[0];
               if(result == 0) {
                  Recipient.FKeyEncryptionAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(2));
                  if(((TElASN1ConstrainedTag)Tag).getField(3).getIsConstrained() || (((TElASN1ConstrainedTag)Tag).getField(3).getTagId() & 255) != 4) {
                     return 7692;
                  }

                  Recipient.FEncryptedKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(3)).getContent();
               }
            }
         } else {
            result = 7690;
         }
      } else {
         result = 7690;
      }

      return result;
   }

   protected final int processEncryptedContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7EncryptedContent EncryptedContent) {
      int result = 0;
      if(Tag.getIsConstrained() && (Tag.getTagId() & 255) == 48) {
         if(Tag.getCount() >= 3) {
            if(Tag.getField(0).getIsConstrained() || (Tag.getField(0).getTagId() & 255) != 6) {
               return 7688;
            }

            EncryptedContent.FContentType = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
            TElASN1CustomTag AlgTag = Tag.getField(1);
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = EncryptedContent.FContentEncryptionAlgorithm;
            byte[][] arr1 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr1, 0);
            arr1[0] = EncryptedContent.FContentEncryptionAlgorithmParams;
            result = SBPKCS7Utils.processAlgorithmIdentifier(AlgTag, arr, arr1, false);
            EncryptedContent.FContentEncryptionAlgorithm = arr[0];
            EncryptedContent.FContentEncryptionAlgorithmParams = arr1[0];
            if(result == 0) {
               EncryptedContent.clearContentParts();
               TElASN1CustomTag InnerTag = Tag.getField(2);
               if((!InnerTag.getIsConstrained() || (InnerTag.getTagId() & 255) != 160) && (InnerTag.getIsConstrained() || (InnerTag.getTagId() & 255) != 128)) {
                  return 7688;
               }

               if(!InnerTag.getIsConstrained()) {
                  EncryptedContent.addContentPart(((TElASN1SimpleTag)InnerTag).getDataSource());
               } else {
                  int Last = ((TElASN1ConstrainedTag)InnerTag).getCount() - 1;
                  for(int I = 0; I <= Last; ++I) {
                     if(((TElASN1ConstrainedTag)InnerTag).getField(I).getIsConstrained() || (((TElASN1ConstrainedTag)InnerTag).getField(I).getTagId() & 255) != 4) {
                        return 7688;
                     }

                     EncryptedContent.addContentPart(((TElASN1SimpleTag)((TElASN1ConstrainedTag)InnerTag).getField(I)).getDataSource());
                  }
               }

               result = 0;
            }
         } else {
            result = 7688;
         }
      } else {
         result = 7688;
      }

      return result;
   }

   protected final int processSignerInfos(TElASN1CustomTag Tag, ArrayList SignerList) {
      int result = 0;
      if(Tag.getIsConstrained()) {
         if(SignerList != null) {
            int Last = ((TElASN1ConstrainedTag)Tag).getCount() - 1;
            for(int I = 0; I <= Last; ++I) {
               TElPKCS7Signer SignerInfo = new TElPKCS7Signer();
               SignerList.add_2(SignerInfo);
               result = SBPKCS7.processSignerInfo(((TElASN1ConstrainedTag)Tag).getField(I), SignerInfo);
               if(result != 0) {
                  break;
               }
            }
         } else {
            result = 7700;
         }
      } else {
         result = 7697;
      }

      return result;
   }

   protected final void processCertificates(TElASN1ConstrainedTag Tag, TElCustomCertStorage Storage) {
      byte[] CertBuf = new byte[0];

      while(Storage.getCount() > 0) {
         Storage.remove(0);
      }

      TElX509Certificate Cert = new TElX509Certificate(null);
      int Last = Tag.getCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         int Size = 0;

         try {
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = CertBuf;
            SBUtils.setLength(arr, Size);
            CertBuf = arr[0];
            TElASN1CustomTag CertTag = Tag.getField(I);
            byte[][] arr1 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr1, 0);
            arr1[0] = CertBuf;
            int[] arr2 = new int[]{Size};
            CertTag.saveToBuffer(arr1, arr2);
            CertBuf = arr1[0];
            Size = arr2[0];
            byte[][] arr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            arr3[0] = CertBuf;
            SBUtils.setLength(arr3, Size);
            CertBuf = arr3[0];
            CertTag = Tag.getField(I);
            byte[][] arr4 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr4, 0);
            arr4[0] = CertBuf;
            int[] arr5 = new int[]{Size};
            CertTag.saveToBuffer(arr4, arr5);
            CertBuf = arr4[0];
            Size = arr5[0];
            Cert.loadFromBuffer(CertBuf);
            Storage.add(Cert, true);
         } catch (Throwable e) {
         }
      }

      Object[] os = new Object[]{Cert};
      SBUtils.freeAndNil(os);
      Cert = (TElX509Certificate)os[0];
   }

   protected final void processCRLs(TElASN1ConstrainedTag Tag, TElMemoryCRLStorage Storage, TElOCSPResponseStorage OcspStorage) {
      byte[] CertBuf = new byte[0];
      Storage.clear();
      TElCertificateRevocationList Crl = new TElCertificateRevocationList(null);

      try {
         int Last = Tag.getCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            int Size;
            if(Tag.getField(I).checkType((byte)48, true)) {
               Size = 0;

               try {
                  byte[][] arr = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr, 0);
                  arr[0] = CertBuf;
                  SBUtils.setLength(arr, Size);
                  CertBuf = arr[0];
                  TElASN1CustomTag CrlTag = Tag.getField(I);
                  byte[][] arr1 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr1, 0);
                  arr1[0] = CertBuf;
                  int[] arr2 = new int[]{Size};
                  CrlTag.saveToBuffer(arr1, arr2);
                  CertBuf = arr1[0];
                  Size = arr2[0];
                  byte[][] arr3 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr3, 0);
                  arr3[0] = CertBuf;
                  SBUtils.setLength(arr3, Size);
                  CertBuf = arr3[0];
                  CrlTag = Tag.getField(I);
                  byte[][] arr4 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr4, 0);
                  arr4[0] = CertBuf;
                  int[] arr5 = new int[]{Size};
                  CrlTag.saveToBuffer(arr4, arr5);
                  CertBuf = arr4[0];
                  Size = arr5[0];
                  Crl.loadFromBuffer(CertBuf);
                  Storage.add(Crl);
               } catch (Throwable e) {
               }
            } else if(Tag.getField(I).checkType((byte)-95, true)) {
               // other revocation info: OCSP responses
               TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(I);
               if(CTag.getCount() == 2 && CTag.getField(0).checkType((byte)6, false) && SBUtils.compareContent(((TElASN1SimpleTag)CTag.getField(0)).getContent(), TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE)) && OcspStorage != null) {
                  Size = 0;
                  TElASN1CustomTag RespTag = CTag.getField(1);
                  byte[][] arr6 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr6, 0);
                  arr6[0] = CertBuf;
                  int[] arr7 = new int[]{Size};
                  RespTag.saveToBuffer(arr6, arr7);
                  CertBuf = arr6[0];
                  Size = arr7[0];
                  byte[][] arr8 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr8, 0);
                  arr8[0] = CertBuf;
                  SBUtils.setLength(arr8, Size);
                  CertBuf = arr8[0];
                  RespTag = CTag.getField(1);
                  byte[][] arr9 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr9, 0);
                  arr9[0] = CertBuf;
                  int[] arr10 = new int[]{Size};
                  RespTag.saveToBuffer(arr9, arr10);
                  CertBuf = arr9[0];
                  Size = arr10[0];
                  byte[][] arr11 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr11, 0);
                  arr11[0] = CertBuf;
                  SBUtils.setLength(arr11, Size);
                  CertBuf = arr11[0];
                  TElOCSPResponse Resp = new TElOCSPResponse();

                  try {
                     Resp.load(CertBuf, 0, Size);
                     OcspStorage.add(Resp);
                  } finally {
                     Object[] os = new Object[]{Resp};
                     SBUtils.freeAndNil(os);
                     Resp = (TElOCSPResponse)os[0];
                  }
               } else if(CTag.getCount() == 2 && CTag.getField(0).checkType((byte)6, false) && SBUtils.compareContent(((TElASN1SimpleTag)CTag.getField(0)).getContent(), TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)) && OcspStorage != null) {
                  Size = 0;
                  TElASN1CustomTag RespTag = CTag.getField(1);
                  byte[][] arr12 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr12, 0);
                  arr12[0] = CertBuf;
                  int[] arr13 = new int[]{Size};
                  RespTag.saveToBuffer(arr12, arr13);
                  CertBuf = arr12[0];
                  Size = arr13[0];
                  byte[][] arr14 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr14, 0);
                  arr14[0] = CertBuf;
                  SBUtils.setLength(arr14, Size);
                  CertBuf = arr14[0];
                  RespTag = CTag.getField(1);
                  byte[][] arr15 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr15, 0);
                  arr15[0] = CertBuf;
                  int[] arr16 = new int[]{Size};
                  RespTag.saveToBuffer(arr15, arr16);
                  CertBuf = arr15[0];
                  Size = arr16[0];
                  byte[][] arr17 = new byte[1][];
                  system.fpc_initialize_array_dynarr(arr17, 0);
                  arr17[0] = CertBuf;
                  SBUtils.setLength(arr17, Size);
                  CertBuf = arr17[0];
                  TElOCSPResponse Resp = new TElOCSPResponse();

                  try {
                     Resp.load(CertBuf, 0, Size);
                     OcspStorage.add(Resp);
                  } finally {
                     Object[] os = new Object[]{Resp};
                     SBUtils.freeAndNil(os);
                     Resp = (TElOCSPResponse)os[0];
                  }
               }
            }
         }
      } finally {
         Object[] os = new Object[]{Crl};
         SBUtils.freeAndNil(os);
         Crl = (TElCertificateRevocationList)os[0];
      }

   }

   protected final void saveEnvelopedData(TElASN1ConstrainedTag Tag) {
      byte[] EntityBuf = new byte[0];
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      CTag.setTagId((byte)48);
      CTag.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FEnvelopedData.getVersion() & 255)));
      if(this.FEnvelopedData.FOriginatorCertificates.getCount() > 0 || this.FEnvelopedData.FOriginatorCRLs.getCount() > 0) {
         TElASN1ConstrainedTag InnerSeq = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
         InnerSeq.setTagId((byte)-96);
         if(this.FEnvelopedData.FOriginatorCertificates.getCount() > 0) {
            TElASN1ConstrainedTag OtherInnerSeq = (TElASN1ConstrainedTag)InnerSeq.getField(InnerSeq.addField(true));
            OtherInnerSeq.setTagId((byte)-96);
            int Last = this.FEnvelopedData.FOriginatorCertificates.getCount() - 1;
            for(int I = 0; I <= Last; ++I) {
               int CertSz = 0;
               TElX509Certificate Cert = this.FEnvelopedData.FOriginatorCertificates.getCertificate(I);
               byte[][] arr = new byte[1][];
               system.fpc_initialize_array_dynarr(arr, 0);
               arr[0] = EntityBuf;
               int[] arr1 = new int[]{CertSz};
               Cert.saveToBuffer(arr, arr1);
               EntityBuf = arr[0];
               CertSz = arr1[0];
               byte[][] arr2 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr2, 0);
               arr2[0] = EntityBuf;
               SBUtils.setLength(arr2, CertSz);
               EntityBuf = arr2[0];
               Cert = this.FEnvelopedData.FOriginatorCertificates.getCertificate(I);
               byte[][] arr3 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr3, 0);
               arr3[0] = EntityBuf;
               int[] arr4 = new int[]{CertSz};
               Cert.saveToBuffer(arr3, arr4);
               EntityBuf = arr3[0];
               CertSz = arr4[0];
               byte[][] arr5 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr5, 0);
               arr5[0] = EntityBuf;
               SBUtils.setLength(arr5, CertSz);
               EntityBuf = arr5[0];
               STag = (TElASN1SimpleTag)OtherInnerSeq.getField(OtherInnerSeq.addField(false));
               STag.setWriteHeader(false);
               STag.setContent(SBUtils.cloneArray(EntityBuf));
            }
         }

         if(this.FEnvelopedData.FOriginatorCRLs.getCount() > 0) {
            TElASN1ConstrainedTag OtherInnerSeq = (TElASN1ConstrainedTag)InnerSeq.getField(InnerSeq.addField(true));
            OtherInnerSeq.setTagId((byte)-95);
            int Last = this.FEnvelopedData.FOriginatorCRLs.getCount() - 1;
            for(int I = 0; I <= Last; ++I) {
               int CRLSz = 0;
               TElCertificateRevocationList Crl = this.FEnvelopedData.FOriginatorCRLs.getCRL(I);
               int[] arr6 = new int[]{CRLSz};
               Crl.saveToBuffer(EntityBuf, arr6);
               CRLSz = arr6[0];
               byte[][] arr7 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr7, 0);
               arr7[0] = EntityBuf;
               SBUtils.setLength(arr7, CRLSz);
               EntityBuf = arr7[0];
               Crl = this.FEnvelopedData.FOriginatorCRLs.getCRL(I);
               int[] arr8 = new int[]{CRLSz};
               Crl.saveToBuffer(EntityBuf, arr8);
               CRLSz = arr8[0];
               byte[][] arr9 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr9, 0);
               arr9[0] = EntityBuf;
               SBUtils.setLength(arr9, CRLSz);
               EntityBuf = arr9[0];
               STag = (TElASN1SimpleTag)OtherInnerSeq.getField(OtherInnerSeq.addField(false));
               STag.setWriteHeader(false);
               STag.setContent(SBUtils.cloneArray(EntityBuf));
            }
         }
      }

      this.saveRecipientInfos((TElASN1ConstrainedTag)CTag.getField(CTag.addField(true)), this.FEnvelopedData.FRecipientList);
      this.saveEncryptedContentInfo((TElASN1ConstrainedTag)CTag.getField(CTag.addField(true)), this.FEnvelopedData.FEncryptedContent);
      if(this.FEnvelopedData.FUnprotectedAttributes.getCount() > 0) {
         TElASN1ConstrainedTag InnerSeq1 = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
         SBPKCS7Utils.saveAttributes(InnerSeq1, this.FEnvelopedData.FUnprotectedAttributes, (byte)49);
         InnerSeq1.setTagId((byte)-95);
      }

   }

   protected final void saveCompressedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      CTag.setTagId((byte)48);
      CTag.setUndefSize(this.FUseUndefSize);
      CTag.addField(false);
      ((TElASN1SimpleTag)CTag.getField(0)).setTagId((byte)2);
      ((TElASN1SimpleTag)CTag.getField(0)).setContent(SBUtils.getByteArrayFromByte((byte)0));
      CTag.addField(true);
      ((TElASN1ConstrainedTag)CTag.getField(1)).setTagId((byte)48);
      ((TElASN1ConstrainedTag)CTag.getField(1)).addField(false);
      ((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(1)).getField(0)).setTagId((byte)6);
      ((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(1)).getField(0)).setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_COMPRESSION_ZLIB));
      CTag.addField(true);
      TElASN1ConstrainedTag CTag1 = (TElASN1ConstrainedTag)CTag.getField(2);
      CTag1.setTagId((byte)48);
      CTag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)CTag1.getField(CTag1.addField(false));
      STag.setTagId((byte)6);
      byte[] ContentType = this.FCompressedData.getContentType();
      if((ContentType != null?ContentType.length:0) <= 0) {
         STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
      } else {
         STag.setContent(SBUtils.cloneArray(this.FCompressedData.getContentType()));
      }

      CTag1 = (TElASN1ConstrainedTag)CTag1.getField(CTag1.addField(true));
      CTag1.setTagId((byte)-96);
      CTag1.setUndefSize(this.FUseUndefSize);
      STag = (TElASN1SimpleTag)CTag1.getField(CTag1.addField(false));
      if(this.getCompressedData().getFragmentSize() <= 0) {
         STag.setTagId((byte)4);
      } else {
         STag.setTagId((byte)36);
         STag.setFragmentSize(this.getCompressedData().getFragmentSize());
      }

      if(this.getCompressedData().getDataSource() != null) {
         this.getCompressedData().getDataSource().clone(STag.getDataSource());
      } else {
         STag.setContent(SBUtils.cloneArray(this.getCompressedData().getCompressedContent()));
      }

   }

   protected final void saveTimestampedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      CTag.setTagId((byte)48);
      CTag.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
      SBASN1Tree.asn1WriteInteger(STag, 1);
      byte[] Value = this.FTimestampedData.getDataURI();
      if((Value != null?Value.length:0) > 0) {
         STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
         STag.setTagId((byte)22);
         STag.setContent(this.FTimestampedData.getDataURI());
      }

      TElASN1ConstrainedTag CSubTag;
      if(this.FTimestampedData.getMetaDataAvailable()) {
         CSubTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
         CSubTag.setTagId((byte)48);
         STag = (TElASN1SimpleTag)CSubTag.getField(CSubTag.addField(false));
         SBASN1Tree.asn1WriteBoolean(STag, this.FTimestampedData.getHashProtected());
         Value = this.FTimestampedData.getFileName();
         if((Value != null?Value.length:0) > 0) {
            STag = (TElASN1SimpleTag)CSubTag.getField(CSubTag.addField(false));
            STag.setTagId((byte)12);
            STag.setContent(this.FTimestampedData.getFileName());
         }

         Value = this.FTimestampedData.getMediaType();
         if((Value != null?Value.length:0) > 0) {
            STag = (TElASN1SimpleTag)CSubTag.getField(CSubTag.addField(false));
            STag.setTagId((byte)22);
            STag.setContent(this.FTimestampedData.getMediaType());
         }
      }

      if(this.getTimestampedData().getDataSource() != null || ((Value = this.getTimestampedData().getContent()) != null?Value.length:0) > 0) {
         STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
         STag.setTagId((byte)4);
         if(this.getTimestampedData().getDataSource() != null) {
            this.getTimestampedData().getDataSource().clone(STag.getDataSource());
         } else {
            STag.setContent(SBUtils.cloneArray(this.getTimestampedData().getContent()));
         }
      }

      CTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
      CTag.setTagId((byte)-96);
      int Last = this.getTimestampedData().getTimestampCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         CSubTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
         CSubTag.setTagId((byte)48);
         STag = (TElASN1SimpleTag)CSubTag.getField(CSubTag.addField(false));
         STag.setWriteHeader(false);
         STag.setContent(this.getTimestampedData().getTimestamps(I).getEncodedTimestamp());
         Value = this.getTimestampedData().getTimestamps(I).getEncodedCRL();
         if((Value != null?Value.length:0) > 0) {
            STag = (TElASN1SimpleTag)CSubTag.getField(CSubTag.addField(false));
            STag.setWriteHeader(false);
            STag.setContent(this.getTimestampedData().getTimestamps(I).getEncodedCRL());
         }
      }

   }

   protected final void saveRecipientInfos(TElASN1ConstrainedTag Tag, ArrayList RecipientList) {
      Tag.setTagId((byte)49);
      int Last = RecipientList.getCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
         this.saveRecipientInfo(CTag, (TElPKCS7Recipient)RecipientList.getItem(I));
      }

   }

   protected final void saveRecipientInfo(TElASN1ConstrainedTag Tag, TElPKCS7Recipient Recipient) {
      Tag.setTagId((byte)48);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)0));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      SBPKCS7.saveIssuerAndSerialNumber(CTag, Recipient.FIssuer);
      TElASN1ConstrainedTag CTag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      SBPKCS7Utils.saveAlgorithmIdentifier(CTag1, Recipient.FKeyEncryptionAlgorithm, Recipient.FKeyEncryptionAlgorithmParams, (byte)0, true);
      TElASN1SimpleTag STag1 = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
      STag1.setTagId((byte)4);
      STag1.setContent(SBUtils.cloneArray(Recipient.FEncryptedKey));
   }

   protected final void saveEncryptedContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7EncryptedContent EncryptedContent) {
      Tag.setTagId((byte)48);
      Tag.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
      STag.setTagId((byte)6);
      STag.setContent(SBUtils.cloneArray(EncryptedContent.FContentType));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      CTag.setTagId((byte)48);
      SBPKCS7Utils.saveAlgorithmIdentifier(CTag, EncryptedContent.FContentEncryptionAlgorithm, EncryptedContent.FContentEncryptionAlgorithmParams, (byte)0, true);
      if(!EncryptedContent.FUseImplicitContentEncoding) {
         CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
         CTag.setTagId((byte)-96);
         CTag.setUndefSize(this.FUseUndefSize);
         STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
         STag.setTagId((byte)4);
      } else {
         STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
         STag.setTagId((byte)-128);
      }

      if(EncryptedContent.getDataSource() != null) {
         EncryptedContent.getDataSource().clone(STag.getDataSource());
      } else {
         STag.setContent(SBUtils.cloneArray(EncryptedContent.getEncryptedContent()));
      }

   }

   protected final void saveSignedData(TElASN1ConstrainedTag Tag) {
      byte[] TmpBuf = new byte[0];
      byte[] Buf = new byte[0];
      TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      Tag1.setTagId((byte)48);
      Tag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FSignedData.getVersion() & 255)));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      CTag.setTagId((byte)49);
      TElByteArrayList Lst = new TElByteArrayList();

      try {
         // collect distinct digest algorithms of all signers
         int Last = this.FSignedData.getSignerCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            if(Lst.indexOf(this.FSignedData.getSigner(I).FDigestAlgorithm) == -1) {
               Lst.add(this.FSignedData.getSigner(I).FDigestAlgorithm);
            }
         }

         Last = Lst.getCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            TElASN1ConstrainedTag CTagSeq = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = TmpBuf;
            SBUtils.setLength(arr, 0);
            TmpBuf = arr[0];
            SBPKCS7Utils.saveAlgorithmIdentifier(CTagSeq, Lst.getItem(I), TmpBuf, (byte)0, true);
         }
      } finally {
         Object[] os = new Object[]{Lst};
         SBUtils.freeAndNil(os);
         Lst = (TElByteArrayList)os[0];
      }

      contentSaved: {
         if(this.getSignedData().getPreserveCachedContent()) {
            byte[] RawContent = this.getSignedData().getRawMultipartContent();
            if((RawContent != null?RawContent.length:0) != 0) {
               STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
               STag.setWriteHeader(false);
               byte[][] arr1 = new byte[1][];
               system.fpc_initialize_array_dynarr(arr1, 0);
               arr1[0] = Buf;
               SBUtils.setLength(arr1, (this.FSignedData.getEnvelopedContentPostfix() != null?this.FSignedData.getEnvelopedContentPostfix().length:0) + (this.FSignedData.getRawMultipartContent() != null?this.FSignedData.getRawMultipartContent().length:0) + (this.FSignedData.getEnvelopedContentPrefix() != null?this.FSignedData.getEnvelopedContentPrefix().length:0));
               Buf = arr1[0];
               SBUtils.sbMove(this.FSignedData.FEnvelopedContentPrefix, 0, Buf, 0, this.FSignedData.FEnvelopedContentPrefix != null?this.FSignedData.FEnvelopedContentPrefix.length:0);
               SBUtils.sbMove(this.FSignedData.getRawMultipartContent(), 0, Buf, this.FSignedData.FEnvelopedContentPrefix != null?this.FSignedData.FEnvelopedContentPrefix.length:0, this.FSignedData.getRawMultipartContent() != null?this.FSignedData.getRawMultipartContent().length:0);
               SBUtils.sbMove(this.FSignedData.FEnvelopedContentPostfix, 0, Buf, (this.FSignedData.getRawMultipartContent() != null?this.FSignedData.getRawMultipartContent().length:0) + (this.FSignedData.FEnvelopedContentPrefix != null?this.FSignedData.FEnvelopedContentPrefix.length:0), this.FSignedData.FEnvelopedContentPostfix != null?this.FSignedData.FEnvelopedContentPostfix.length:0);
               STag.setContent(Buf);
               break contentSaved;
            }
         }

         TElASN1ConstrainedTag CTagSeq = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         CTagSeq.setTagId((byte)48);
         STag = (TElASN1SimpleTag)CTagSeq.getField(CTagSeq.addField(false));
         STag.setTagId((byte)6);
         byte[] ContentType = this.FSignedData.FContentType;
         if((ContentType != null?ContentType.length:0) <= 0) {
            STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
         } else {
            STag.setContent(SBUtils.cloneArray(this.FSignedData.FContentType));
         }

         if(this.FSignedData.getDataSource().getSize() <= 0L) {
            CTagSeq.setUndefSize(this.FUseUndefSize);
         } else {
            if(!this.FUseImplicitContent) {
               TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag)CTagSeq.getField(CTagSeq.addField(true));
               ContentTag.setTagId((byte)-96);
               ContentTag.setUndefSize(this.FUseUndefSize);
               STag = (TElASN1SimpleTag)ContentTag.getField(ContentTag.addField(false));
               STag.setTagId((byte)4);
               this.FSignedData.getDataSource().clone(STag.getDataSource());
            } else {
               STag = (TElASN1SimpleTag)CTagSeq.getField(CTagSeq.addField(false));
               STag.setTagId((byte)-96);
               this.FSignedData.getDataSource().clone(STag.getDataSource());
            }

            CTagSeq.setUndefSize(this.FUseUndefSize);
         }
      }

      certsSaved: {
         if(this.getSignedData().getPreserveCachedElements()) {
            byte[] EncodedCerts = this.getSignedData().FEncodedCertificates;
            if((EncodedCerts != null?EncodedCerts.length:0) != 0) {
               STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
               STag.setWriteHeader(false);
               STag.setContent(this.getSignedData().FEncodedCertificates);
               break certsSaved;
            }
         }

         if(this.FSignedData.FCertStorage.getCount() > 0) {
            TElASN1ConstrainedTag CertsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
            this.saveCertificates(this.FSignedData.FCertStorage, CertsTag);
            CertsTag.setTagId((byte)-96);
         }
      }

      if(this.getSignedData().getPreserveCachedElements()) {
         byte[] EncodedCRLs = this.getSignedData().FEncodedCRLs;
         if((EncodedCRLs != null?EncodedCRLs.length:0) != 0) {
            STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
            STag.setWriteHeader(false);
            STag.setContent(this.getSignedData().FEncodedCRLs);
            TElASN1ConstrainedTag CachedSignersTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
            this.saveSignerInfos(CachedSignersTag, this.FSignedData.FSignerList);
            return;
         }
      }

      if(this.FSignedData.FCRLStorage.getCount() > 0 || this.FSignedData.FOCSPStorage.getCount() > 0) {
         TElASN1ConstrainedTag CRLsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         this.saveCRLs(this.FSignedData.FCRLStorage, this.FSignedData.FOCSPStorage, CRLsTag);
         CRLsTag.setTagId((byte)-95);
      }

      TElASN1ConstrainedTag SignersTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      this.saveSignerInfos(SignersTag, this.FSignedData.FSignerList);
   }

   protected final void saveCertificates(TElCustomCertStorage Storage, TElASN1ConstrainedTag Tag) {
      byte[] TmpS = new byte[0];
      int Last = Storage.getCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
         STag.setWriteHeader(false);
         byte[][] arr = new byte[1][];
         system.fpc_initialize_array_dynarr(arr, 0);
         arr[0] = TmpS;
         SBUtils.setLength(arr, Storage.getCertificate(I).getCertificateSize());
         TmpS = arr[0];
         SBUtils.sbMove(Storage.getCertificate(I).getCertificateBinary(), 0, TmpS, 0, TmpS != null?TmpS.length:0);
         STag.setContent(SBUtils.cloneArray(TmpS));
      }

   }

   protected final void saveCRLs(TElCustomCRLStorage Storage, TElOCSPResponseStorage OcspStorage, TElASN1ConstrainedTag Tag) {
      byte[] CrlBuf = new byte[0];
      int CrlSize;
      int Last = Storage.getCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
         STag.setWriteHeader(false);
         CrlSize = 0;
         TElCertificateRevocationList Crl = Storage.getCRL(I);
         int[] arr = new int[]{CrlSize};
         Crl.saveToBuffer(CrlBuf, arr);
         CrlSize = arr[0];
         byte[][] arr1 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr1, 0);
         arr1[0] = CrlBuf;
         SBUtils.setLength(arr1, CrlSize);
         CrlBuf = arr1[0];
         Crl = Storage.getCRL(I);
         int[] arr2 = new int[]{CrlSize};
         Crl.saveToBuffer(CrlBuf, arr2);
         CrlSize = arr2[0];
         byte[][] arr3 = new byte[1][];
         system.fpc_initialize_array_dynarr(arr3, 0);
         arr3[0] = CrlBuf;
         SBUtils.setLength(arr3, CrlSize);
         CrlBuf = arr3[0];
         STag.setContent(SBUtils.cloneArray(CrlBuf));
      }

      if(OcspStorage != null) {
         Last = OcspStorage.getCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            TElASN1ConstrainedTag OCSPTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
            OCSPTag.setTagId((byte)-95);
            TElASN1SimpleTag OidTag = (TElASN1SimpleTag)OCSPTag.getField(OCSPTag.addField(false));
            OidTag.setTagId((byte)6);
            OidTag.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
            TElASN1SimpleTag STag = (TElASN1SimpleTag)OCSPTag.getField(OCSPTag.addField(false));
            STag.setWriteHeader(false);
            CrlSize = 0;
            TElOCSPResponse Resp = OcspStorage.getResponses(I);
            int[] arr4 = new int[]{CrlSize};
            Resp.save(CrlBuf, 0, arr4);
            CrlSize = arr4[0];
            byte[][] arr5 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr5, 0);
            arr5[0] = CrlBuf;
            SBUtils.setLength(arr5, CrlSize);
            CrlBuf = arr5[0];
            Resp = OcspStorage.getResponses(I);
            int[] arr6 = new int[]{CrlSize};
            Resp.save(CrlBuf, 0, arr6);
            CrlSize = arr6[0];
            byte[][] arr7 = new byte[1][];
            system.fpc_initialize_array_dynarr(arr7, 0);
            arr7[0] = CrlBuf;
            SBUtils.setLength(arr7, CrlSize);
            CrlBuf = arr7[0];
            STag.setContent(SBUtils.cloneArray(CrlBuf));
         }
      }

   }

   protected final void saveSignerInfos(TElASN1ConstrainedTag Tag, ArrayList SignerList) {
      Tag.setTagId((byte)49);
      int Last = SignerList.getCount() - 1;
      for(int I = 0; I <= Last; ++I) {
         TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
         SBPKCS7.saveSignerInfo(CTag, (TElPKCS7Signer)SignerList.getItem(I));
      }

   }

   protected final void saveDigestedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      Tag1.setTagId((byte)48);
      Tag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FDigestedData.FVersion & 255)));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      SBPKCS7Utils.saveAlgorithmIdentifier(CTag, this.FDigestedData.FDigestAlgorithm, this.FDigestedData.FDigestAlgorithmParams, (byte)0, true);
      CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      CTag.setTagId((byte)48);
      STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
      STag.setTagId((byte)6);
      STag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
      TElASN1ConstrainedTag OCTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
      OCTag.setTagId((byte)-96);
      STag = (TElASN1SimpleTag)OCTag.getField(OCTag.addField(false));
      STag.setTagId((byte)4);
      STag.setContent(SBUtils.cloneArray(this.FDigestedData.FContent));
      STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)4);
      STag.setContent(SBUtils.cloneArray(this.FDigestedData.FDigest));
   }

   protected final void saveEncryptedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      Tag1.setTagId((byte)48);
      Tag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FEncryptedData.FVersion & 255)));
      this.saveEncryptedContentInfo((TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true)), this.FEncryptedData.FEncryptedContent);
   }

   protected final void saveSignedAndEnvelopedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      Tag1.setTagId((byte)48);
      Tag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FSignedAndEnvelopedData.FVersion & 255)));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      this.saveRecipientInfos(CTag, this.FSignedAndEnvelopedData.FRecipientList);
      CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      CTag.setTagId((byte)49);
      TElByteArrayList Lst = new TElByteArrayList();

      try {
         // collect distinct digest algorithms of all signers
         int Last = this.FSignedAndEnvelopedData.getSignerCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            if(Lst.indexOf(this.FSignedAndEnvelopedData.getSigner(I).FDigestAlgorithm) == -1) {
               Lst.add(this.FSignedAndEnvelopedData.getSigner(I).FDigestAlgorithm);
            }
         }

         Last = Lst.getCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            TElASN1ConstrainedTag CTagSeq = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            SBPKCS7Utils.saveAlgorithmIdentifier(CTagSeq, Lst.getItem(I), (byte[])null, (byte)0, true);
         }
      } finally {
         Object[] os = new Object[]{Lst};
         SBUtils.freeAndNil(os);
         Lst = (TElByteArrayList)os[0];
      }

      CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      this.saveEncryptedContentInfo(CTag, this.FSignedAndEnvelopedData.FEncryptedContent);
      certsSaved: {
         if(this.FSignedAndEnvelopedData.getPreserveCachedElements()) {
            byte[] EncodedCerts = this.FSignedAndEnvelopedData.FEncodedCertificates;
            if((EncodedCerts != null?EncodedCerts.length:0) != 0) {
               STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
               STag.setWriteHeader(false);
               STag.setContent(this.FSignedAndEnvelopedData.FEncodedCertificates);
               break certsSaved;
            }
         }

         if(this.FSignedAndEnvelopedData.FCertStorage.getCount() > 0) {
            TElASN1ConstrainedTag CertsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
            this.saveCertificates(this.FSignedAndEnvelopedData.FCertStorage, CertsTag);
            CertsTag.setTagId((byte)-96);
         }
      }

      if(this.FSignedAndEnvelopedData.getPreserveCachedElements()) {
         byte[] EncodedCRLs = this.FSignedAndEnvelopedData.FEncodedCRLs;
         if((EncodedCRLs != null?EncodedCRLs.length:0) != 0) {
            STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
            STag.setWriteHeader(false);
            STag.setContent(this.FSignedAndEnvelopedData.FEncodedCRLs);
            TElASN1ConstrainedTag CachedSignersTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
            this.saveSignerInfos(CachedSignersTag, this.FSignedAndEnvelopedData.FSignerList);
            return;
         }
      }

      if(this.FSignedAndEnvelopedData.FCRLStorage.getCount() > 0 || this.FSignedAndEnvelopedData.FOCSPStorage.getCount() > 0) {
         TElASN1ConstrainedTag CRLsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         this.saveCRLs(this.FSignedAndEnvelopedData.FCRLStorage, this.FSignedAndEnvelopedData.FOCSPStorage, CRLsTag);
         CRLsTag.setTagId((byte)-95);
      }

      TElASN1ConstrainedTag SignersTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      this.saveSignerInfos(SignersTag, this.FSignedAndEnvelopedData.FSignerList);
   }

   protected final void saveAuthenticatedData(TElASN1ConstrainedTag Tag) {
      TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
      Tag1.setTagId((byte)48);
      Tag1.setUndefSize(this.FUseUndefSize);
      TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)2);
      STag.setContent(SBUtils.getByteArrayFromByte((byte)(this.FAuthenticatedData.FVersion & 255)));
      TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      this.saveRecipientInfos(CTag, this.FAuthenticatedData.FRecipientList);
      CTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      SBPKCS7Utils.saveAlgorithmIdentifier(CTag, this.FAuthenticatedData.FMacAlgorithm, (byte[])null, (byte)0, true);
      if(this.FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0) {
         TElASN1ConstrainedTag DigestAlgTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         SBPKCS7Utils.saveAlgorithmIdentifier(DigestAlgTag, this.FAuthenticatedData.FDigestAlgorithm, (byte[])null, (byte)-95, true);
      }

      TElASN1ConstrainedTag ContentInfoTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
      ContentInfoTag.setTagId((byte)48);
      STag = (TElASN1SimpleTag)ContentInfoTag.getField(ContentInfoTag.addField(false));
      STag.setTagId((byte)6);
      STag.setContent(this.FAuthenticatedData.FContentType);
      TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag)ContentInfoTag.getField(ContentInfoTag.addField(true));
      ContentTag.setTagId((byte)-96);
      if(this.FAuthenticatedData.getContentPartCount() > 1) {
         TElASN1ConstrainedTag ConstrContentTag = (TElASN1ConstrainedTag)ContentTag.getField(ContentTag.addField(true));
         ConstrContentTag.setTagId((byte)36);
         int Last = this.FAuthenticatedData.getContentPartCount() - 1;
         for(int I = 0; I <= Last; ++I) {
            TElASN1SimpleTag PartTag = (TElASN1SimpleTag)ConstrContentTag.getField(ConstrContentTag.addField(false));
            PartTag.setTagId((byte)4);
            this.FAuthenticatedData.getContentPart(I).clone(PartTag.getDataSource());
         }
      } else {
         STag = (TElASN1SimpleTag)ContentTag.getField(ContentTag.addField(false));
         STag.setTagId((byte)4);
         this.FAuthenticatedData.getDataSource().clone(STag.getDataSource());
      }

      if(this.FAuthenticatedData.FAuthenticatedAttributes.getCount() > 0) {
         TElASN1ConstrainedTag AttrsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         SBPKCS7Utils.saveAttributes(AttrsTag, this.FAuthenticatedData.FAuthenticatedAttributes, (byte)49);
         AttrsTag.setTagId((byte)-94);
      }

      STag = (TElASN1SimpleTag)Tag1.getField(Tag1.addField(false));
      STag.setTagId((byte)4);
      STag.setContent(this.FAuthenticatedData.FMac);
      if(this.FAuthenticatedData.FUnauthenticatedAttributes.getCount() > 0) {
         TElASN1ConstrainedTag AttrsTag = (TElASN1ConstrainedTag)Tag1.getField(Tag1.addField(true));
         SBPKCS7Utils.saveAttributes(AttrsTag, this.FAuthenticatedData.FUnauthenticatedAttributes, (byte)49);
         AttrsTag.setTagId((byte)-93);
      }

   }

   public final void setData(byte[] V) {
      this.FData = SBUtils.cloneArray(V);
   }

   public final void setCustomContentType(byte[] V) {
      this.FCustomContentType = SBUtils.cloneArray(V);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public boolean getAllowUnknownContentTypes() {
      return this.FAllowUnknownContentTypes;
   }

   public TElPKCS7AuthenticatedData getAuthenticatedData() {
      return this.FAuthenticatedData;
   }

   public TElPKCS7CompressedData getCompressedData() {
      return this.FCompressedData;
   }

   public TSBPKCS7ContentType getContentType() {
      TSBPKCS7ContentType ctData = TSBPKCS7ContentType.ctData;
      return this.FContentType;
   }

   public byte[] getCustomContentType() {
      return this.FCustomContentType;
   }

   public byte[] getData() {
      return this.FData;
   }

   public TElPKCS7DigestedData getDigestedData() {
      return this.FDigestedData;
   }

   public TElPKCS7EncryptedData getEncryptedData() {
      return this.FEncryptedData;
   }

   public TElPKCS7EnvelopedData getEnvelopedData() {
      return this.FEnvelopedData;
   }

   public boolean getNoOuterContentInfo() {
      return this.FNoOuterContentInfo;
   }

   public TElPKCS7SignedAndEnvelopedData getSignedAndEnvelopedData() {
      return this.FSignedAndEnvelopedData;
   }

   public TElPKCS7SignedData getSignedData() {
      return this.FSignedData;
   }

   public TElPKCS7TimestampedData getTimestampedData() {
      return this.FTimestampedData;
   }

   public boolean getUseImplicitContent() {
      return this.FUseImplicitContent;
   }

   public boolean getUseUndefSize() {
      return this.FUseUndefSize;
   }

   public void setAllowUnknownContentTypes(boolean __fpc_newval__) {
      this.FAllowUnknownContentTypes = __fpc_newval__;
   }

   public void setContentType(TSBPKCS7ContentType __fpc_newval__) {
      this.FContentType = __fpc_newval__;
   }

   public void setNoOuterContentInfo(boolean __fpc_newval__) {
      this.FNoOuterContentInfo = __fpc_newval__;
   }

   public void setUseImplicitContent(boolean __fpc_newval__) {
      this.FUseImplicitContent = __fpc_newval__;
   }

   public void setUseUndefSize(boolean __fpc_newval__) {
      this.FUseUndefSize = __fpc_newval__;
   }

   static {
      fpc_init_typed_consts_helper();
   }
}

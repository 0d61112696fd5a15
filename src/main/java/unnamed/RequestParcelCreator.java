/*
 * Rebuilds a RequestParcel from a parcel of tagged fields. ParcelReader validates the object
 * header and returns the end position, then each field header's id picks which of the 21 locals to
 * fill. Fields may arrive in any order, and absent ones keep their defaults of 0, false or null.
 * Unknown ids are skipped, so parcels with extra fields still read. ensureAtEnd checks the
 * position against end before the constructor receives all the values.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class RequestParcelCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // end bounds the loop, so reading stops at this object's data and doesn't run into whatever
      // follows in the parcel.
      int end = ParcelReader.validateObjectHeader(parcel);
      int type = 0;
      long timestamp = 0;
      Bundle extras = null;
      int gender = 0;
      ArrayList<String> keywords = null;
      boolean testDevice = false;
      int childDirected = 0;
      boolean manualImpressions = false;
      String publisherId = null;
      SearchParcel searchParcel = null;
      Location location = null;
      String contentUrl = null;
      Bundle networkExtras = null;
      Bundle customTargeting = null;
      ArrayList<String> categoryExclusions = null;
      String requestAgent = null;
      String requestPackage = null;
      boolean designedForFamilies = false;
      ExtraDataParcel extraData = null;
      int underAgeOfConsent = 0;
      String maxContentRating = null;
      while (parcel.dataPosition() < end) {
         // The header carries the field id, and each reader is also handed the header so it reads
         // the field as that header describes.
         int header = ParcelReader.readHeader(parcel);
         switch (ParcelReader.getFieldId(header)) {
         case 1:
            // A repeated id simply overwrites the earlier value.
            type = ParcelReader.readInt(parcel, header);
            break;
         case 2:
            timestamp = ParcelReader.readLong(parcel, header);
            break;
         case 3:
            extras = ParcelReader.createBundle(parcel, header);
            break;
         case 4:
            gender = ParcelReader.readInt(parcel, header);
            break;
         case 5:
            keywords = ParcelReader.createStringList(parcel, header);
            break;
         case 6:
            testDevice = ParcelReader.readBoolean(parcel, header);
            break;
         case 7:
            childDirected = ParcelReader.readInt(parcel, header);
            break;
         case 8:
            manualImpressions = ParcelReader.readBoolean(parcel, header);
            break;
         case 9:
            publisherId = ParcelReader.createString(parcel, header);
            break;
         case 10:
            // Nested parcelables are built by their own CREATOR.
            searchParcel = ParcelReader.createParcelable(parcel, header, SearchParcel.CREATOR);
            break;
         case 11:
            location = ParcelReader.createParcelable(parcel, header, Location.CREATOR);
            break;
         case 12:
            contentUrl = ParcelReader.createString(parcel, header);
            break;
         case 13:
            networkExtras = ParcelReader.createBundle(parcel, header);
            break;
         case 14:
            customTargeting = ParcelReader.createBundle(parcel, header);
            break;
         case 15:
            categoryExclusions = ParcelReader.createStringList(parcel, header);
            break;
         case 16:
            requestAgent = ParcelReader.createString(parcel, header);
            break;
         case 17:
            requestPackage = ParcelReader.createString(parcel, header);
            break;
         case 18:
            designedForFamilies = ParcelReader.readBoolean(parcel, header);
            break;
         case 19:
            extraData = ParcelReader.createParcelable(parcel, header, ExtraDataParcel.CREATOR);
            break;
         case 20:
            underAgeOfConsent = ParcelReader.readInt(parcel, header);
            break;
         case 21:
            maxContentRating = ParcelReader.createString(parcel, header);
            break;
         default:
            // Skipping by header moves past a field this reader doesn't know without losing its
            // place.
            ParcelReader.skipUnknownField(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new RequestParcel(type, timestamp, extras, gender, keywords, testDevice, childDirected, manualImpressions, publisherId, searchParcel, location, contentUrl, networkExtras, customTargeting, categoryExclusions, requestAgent, requestPackage, designedForFamilies, extraData, underAgeOfConsent, maxContentRating);
   }

   @Override
   public final Object[] newArray(int size) {
      // Typed as RequestParcel[] so the Parcelable machinery can fill it with RequestParcel
      // instances.
      return new RequestParcel[size];
   }
}

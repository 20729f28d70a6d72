/*
 * Holds one rebate product record and its binary form. fromStream reads fields in exactly the
 * order write emits them, so the two must change together. The record also compares itself with
 * another to decide whether both describe the same product or which one to prefer. It checks
 * itself against a QueryParams filter and against required fields, and derives a 0..2 level from
 * priceCode. Transient fields such as the cache keys, sourceTag, isDirty and children are not
 * written to the stream.
 */
package com.selrara.fanli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import com.selrara.fiinote.util.CommonUtils;

public final class RebateItem {

	public long id;
	public int weight;
	public int type;
	public int textEnd;
	public int textLength;
	public long timestamp;
	public int subType;
	public int rankBase;
	public int category;
	public int typeCode;
	public boolean isActive;
	/**
	 * Not serialized. For types other than 1 and 2, matchesFilter requires it to be set when
	 * includeBrand is on.
	 */
	public transient boolean isDirty;
	public boolean isDefault;
	public boolean isFavorite;
	public int textStart;
	public int rankScore;
	public int quantity;

	public String title;
	public String keywords;
	public String name;
	public String normalizedName;
	public String brand;
	public String unit;

	public String shopName;
	public String tag;
	public String skuId;
	public String productTitle;
	public boolean hasImage;
	public int priceCode;
	public int sizeCode;
	public String imageUrl;
	public String shortUrl;
	public String description;
	public String[] tags;
	public String[] alternateTitles;

	//transient
	public transient String sourceTag;
	/**
	 * isSimilarTo rejects items of the same type whose three cache keys are not all equal.
	 */
	public transient long cacheKeyA;
	public transient long cacheKeyB;
	public transient long cacheKeyC;
	/**
	 * Each instance, including a copy, starts with its own empty list.
	 */
	public transient LinkedList<RebateItem> children = new LinkedList<RebateItem>();

	/**
	 * The item's type is taken from the list's version.
	 */
	public RebateItem(final RebateList list, final long id) {
		this.sourceTag = list.source;
		this.type = list.version;
		this.id = id;
	}

	/**
	 * Defaults to type 1 with no source tag.
	 */
	public RebateItem(final long id) {
		this.sourceTag = null;
		this.type = 1;
		this.id = id;
	}

	public RebateItem() {

	}

	/**
	 * Reads a reserved byte, the type byte, then the fixed long and int fields, strings and arrays
	 * in the order write uses. readShortString pairs with writeByteString, and
	 * readStringWithShortLength pairs with writeShortString.
	 */
	public final static RebateItem fromStream(final InputStream stream, final byte[] tempBuffer) throws IOException {
		final RebateItem item = new RebateItem();
		//reserved
		stream.read();
		
		item.type = stream.read();
		item.id = CommonUtils.readLong(stream, tempBuffer);
		item.textStart = CommonUtils.readInt(stream, tempBuffer);
		item.textEnd = CommonUtils.readInt(stream, tempBuffer);
		item.textLength = CommonUtils.readInt(stream, tempBuffer);
		item.weight = CommonUtils.readInt(stream, tempBuffer);
		item.category = CommonUtils.readInt(stream, tempBuffer);
		item.priceCode = CommonUtils.readInt(stream, tempBuffer);
		item.sizeCode = CommonUtils.readInt(stream, tempBuffer);
		item.rankScore = CommonUtils.readInt(stream, tempBuffer);
		item.rankBase = CommonUtils.readInt(stream, tempBuffer);
		item.quantity = CommonUtils.readInt(stream, tempBuffer);
		item.unit = CommonUtils.readShortString(stream);
		item.typeCode = stream.read();
		item.subType = stream.read();

		item.timestamp = CommonUtils.readLong(stream, tempBuffer); 
		
		item.description = CommonUtils.readShortString(stream);
		
		item.title = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.keywords = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.name = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.normalizedName = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		// write stores null when normalizedName equals name, so a null here is restored to name.
		if (item.normalizedName == null) {
			item.normalizedName = item.name;
		}
		item.brand = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.shopName = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.skuId = CommonUtils.readShortString(stream);
		
		item.productTitle = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.shortUrl = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		item.imageUrl = CommonUtils.readStringWithShortLength(stream, tempBuffer);
		
		// combined string array
		int i = stream.read();
		if (i > 0) {
			item.tags = new String[i];
			for (int j = 0; j < i; ++j) {
				item.tags[j] = CommonUtils.readStringWithShortLength(stream, tempBuffer);
			}
		}
		
		i = stream.read();
		if (i > 0) {
			item.alternateTitles = new String[i];
			for (int j = 0; j < i; ++j) {
				item.alternateTitles[j] = CommonUtils.readStringWithShortLength(stream, tempBuffer);
			}
		}

		item.tag = CommonUtils.readShortString(stream);
		
		i = stream.read();
		// Bit 1 is active, bit 2 favourite, bit 4 default and bit 8 has image, matching the flag
		// byte write builds.
		item.isActive = (i & 1) == 1;
		item.isFavorite = (i & 2) == 2;
		item.isDefault = (i & 4) == 4;
		item.hasImage = (i & 8) == 8;
		
		return item;
	}
	
	/**
	 * Copies every field except children. Strings and the tags and alternateTitles arrays are
	 * shared by reference, not duplicated.
	 */
	public final RebateItem copy () {
		final RebateItem item = new RebateItem();
		item.type = this.type;
		item.id = this.id;
		item.textStart = this.textStart;
		item.textEnd = this.textEnd;
		item.title = this.title;
		item.alternateTitles = this.alternateTitles;
		item.category = this.category;
		item.keywords = this.keywords;
		item.timestamp = this.timestamp;
		item.name = this.name;
		item.normalizedName= this.normalizedName;
		item.subType = this.subType;
		item.description = this.description;
		item.brand = this.brand;
		item.textLength = this.textLength;
		item.weight = this.weight;
		item.rankScore = this.rankScore;
		item.rankBase = this.rankBase;
		item.sizeCode = this.sizeCode;
		item.quantity = this.quantity;
		item.isActive = this.isActive;
		item.typeCode = this.typeCode;
		item.isFavorite = this.isFavorite;
		item.tag = this.tag;
		item.isDefault = this.isDefault;
		item.isDirty = this.isDirty;
		
		item.shopName = this.shopName;
		item.skuId = this.skuId;
		item.hasImage = this.hasImage;
		item.unit = this.unit;
		item.productTitle = this.productTitle;
		item.priceCode = this.priceCode;
		item.shortUrl = this.shortUrl;
		item.imageUrl = this.imageUrl;
		item.tags = this.tags;

		item.sourceTag = this.sourceTag;
		item.cacheKeyA = this.cacheKeyA;
		item.cacheKeyB = this.cacheKeyB;
		item.cacheKeyC = this.cacheKeyC;
		return item;
	}
	
	/**
	 * Writes the layout fromStream reads. name must be non-null, because it is compared with
	 * normalizedName.
	 */
	public final void write(final OutputStream stream, final byte[] tempBuffer) throws IOException {
		stream.write(0);
		stream.write(this.type);
		CommonUtils.writeLong(stream, this.id, tempBuffer);
		CommonUtils.writeInt32(stream, this.textStart, tempBuffer);
		CommonUtils.writeInt32(stream, this.textEnd, tempBuffer);
		CommonUtils.writeInt32(stream, this.textLength, tempBuffer);
		CommonUtils.writeInt32(stream, this.weight, tempBuffer);
		CommonUtils.writeInt32(stream, this.category, tempBuffer);
		CommonUtils.writeInt32(stream, this.priceCode, tempBuffer);
		CommonUtils.writeInt32(stream, this.sizeCode, tempBuffer);
		CommonUtils.writeInt32(stream, this.rankScore, tempBuffer);
		CommonUtils.writeInt32(stream, this.rankBase, tempBuffer);
		CommonUtils.writeInt32(stream, this.quantity, tempBuffer);
		CommonUtils.writeByteString(stream, this.unit);
		stream.write(this.typeCode);
		stream.write(this.subType);
		
		CommonUtils.writeLong(stream, this.timestamp, tempBuffer); 

		CommonUtils.writeByteString(stream, this.description);
		
		CommonUtils.writeShortString(stream, this.title, tempBuffer);
		CommonUtils.writeShortString(stream, this.keywords, tempBuffer);
		CommonUtils.writeShortString(stream, this.name, tempBuffer);
		if (this.name.equals(this.normalizedName)) {
			CommonUtils.writeShortString(stream, null, tempBuffer);
		} else {
			CommonUtils.writeShortString(stream, this.normalizedName, tempBuffer);
		}
		CommonUtils.writeShortString(stream, this.brand, tempBuffer);
		CommonUtils.writeShortString(stream, this.shopName, tempBuffer);
		CommonUtils.writeByteString(stream, this.skuId);
		CommonUtils.writeShortString(stream, this.productTitle, tempBuffer);
		CommonUtils.writeShortString(stream, this.shortUrl, tempBuffer);
		CommonUtils.writeShortString(stream, this.imageUrl, tempBuffer);
		
		// combined string array
		if (this.tags == null) {
			// A null array is written as count 0 and reads back as null. stream.write keeps only
			// the low 8 bits of a length, so counts must stay within 0..255.
			stream.write(0);
		} else {
			stream.write(this.tags.length);
			for (String key : this.tags) {
				CommonUtils.writeShortString(stream, key, tempBuffer);
			}
		}
		
		if (this.alternateTitles == null) {
			stream.write(0);
		} else {
			stream.write(this.alternateTitles.length);
			for (String key : this.alternateTitles) {
				CommonUtils.writeShortString(stream, key, tempBuffer);
			}
		}

		CommonUtils.writeByteString(stream, this.tag);
		
		int flag = 0;
		if (isActive) {
			flag |= 1;
		}
		if (isFavorite) {
			flag |= 2;
		}
		if (isDefault) {
			flag |= 4;
		}
		if (hasImage) {
			flag |= 8;
		}
		stream.write(flag);
	}

	/**
	 * Items of the same type must share all three cache keys. Beyond that, their spans or lengths
	 * must be close and their names must pass TextSimilarity.similarityPercent thresholds that
	 * depend on type.
	 */
	public final boolean isSimilarTo(final RebateItem item1) {
		if (item1.type == this.type) {
			if (item1.cacheKeyA != this.cacheKeyA || 
					item1.cacheKeyB != this.cacheKeyB || 
					item1.cacheKeyC != this.cacheKeyC)
				return false;
		}

		// percentA is the shorter span as a percentage of the longer; percent2 does the same with
		// textLength. For example, spans 190 and 200 give 95, which passes the > 94 gate.
		final int percentA =  (this.textEnd - this.textStart) > (item1.textEnd - item1.textStart) ? 
				((item1.textEnd - item1.textStart) * 100 / (this.textEnd - this.textStart)) :
				((this.textEnd - this.textStart) * 100 / (item1.textEnd - item1.textStart));

		final int percent2 = this.textLength > item1.textLength ? item1.textLength * 100 / this.textLength : 
			this.textLength * 100 / item1.textLength;
			
		// jd holds only when both items are type 2 with the same non-null skuId. It lowers the
		// span gate to 85 and lets a name similarity above 70 succeed.
		final boolean jd = (item1.type == this.type && this.type == 2 && item1.skuId != null && item1.skuId.equals(this.skuId));
		
		if (percent2 > 96 || (percentA > 94 || 
				(jd && percentA > 85))) {
			final int percent3 = TextSimilarity.similarityPercent(this.name, item1.name);
			if (jd && percent3 > 70){
				return true;
			}
			if (percent3 > 95) {
				return true;
			}
			if (item1.type == this.type) {
				if ((percentA == 100 || percent2 == 100)) {
					if (item1.textStart == this.textStart) {
						// When one ratio is exactly 100 and textStart matches, name similarity
						// must exceed 72 for type 1, 60 for type 3 and 70 otherwise.
						return type != 1 ? (type == 3 ? percent3 > 60 : percent3 > 70) : percent3 > 72;
					} else {
						// || binds before ?:, so a different timestamp or type 1 needs more than
						// 83. Otherwise type 3 needs more than 70 and the rest more than 80.
						return item1.timestamp != this.timestamp || type == 1 ? percent3 > 83 : (type == 3 ? percent3 > 70 : percent3 > 80);
					}
				} else if (type == 1) {
					// Type 1 without an exact ratio needs both names above 90 and spans above 97.
					return percent3 > 90 && percentA > 97;
				}
			}
			// This threshold applies to items of different types and to same-type cases not
			// decided above.
			return percent3 > 85;
		}
		return false;
	}

	/**
	 * With descending, this item wins if its span is wider or the two textEnd values are within
	 * 85% of each other; 90 against 100 gives 90 > 85. Otherwise it wins if its span is no wider,
	 * under the same textEnd test.
	 */
	public final boolean isBetterMatch(final RebateItem item1, final boolean descending) {
		if (descending) {
			return this.textEnd - this.textStart > item1.textEnd - item1.textStart ||
					(this.textEnd < item1.textEnd ?
					(this.textEnd * 100 / item1.textEnd > 85) :
						(item1.textEnd * 100 / this.textEnd > 85));
		} else {
			return this.textEnd - this.textStart <= item1.textEnd - item1.textStart ||
					(item1.textEnd < this.textEnd ? 
					(item1.textEnd * 100 / this.textEnd > 85) :
						(this.textEnd * 100 / item1.textEnd > 85));
		}
	}

	/**
	 * && binds before ||, so type 2 fails when hasFirst is off, or when extraEnabled is on and
	 * subType is not 11; type 1 is the same with limitEnabled and 10. Other types need hasSecond
	 * and need isDirty when includeBrand is on. Unless skipTags is set, they also need subType 3,
	 * 4 or 5 with the matching want flag.
	 */
	public final boolean matchesFilter(final QueryParams queryParams) {
		boolean valid = true;
		if (this.type == 2) {
			if (!queryParams.hasFirst || queryParams.extraEnabled && 
					this.subType != 11) {
				valid = false;
			}
		} else if (this.type == 1) {
			if (!queryParams.hasFirst || queryParams.limitEnabled && 
					this.subType != 10) {
				valid = false;
			}
		} else {
			if (!queryParams.hasSecond || queryParams.includeBrand && !this.isDirty) {
				valid = false;
			}
			
			if (valid && !queryParams.skipTags) {
				valid = queryParams.wantTag3 && this.subType == 3;
				if (!valid) {
					valid = queryParams.wantTag4 && this.subType == 4;
				}
				if (!valid) {
					valid = queryParams.wantTag5 && this.subType == 5;
				}
			}
		}
		
		// Zero or negative minValue and maxValue turn these checks off.
		if (valid && queryParams.minValue > 0) {
			// For example, textLength 40 plus quantity 10 passes a minValue of 50.
			valid = (this.textLength + this.quantity) >= queryParams.minValue;				
		}
		
		if (valid && queryParams.maxValue > 0) {
			valid = (this.textEnd - this.textStart) <= queryParams.maxValue;
		}
		
		if (valid && queryParams.reverse) {
			// With reverse on, items of level 0 are dropped.
			valid = computeLevel() != 0;
		}
		
		return valid;
	}

	/**
	 * Side effect: a textStart outside 0..textEnd-1 is reset to 0 before the check. Such an item
	 * still returns true when id, textEnd, title, name and keywords are set.
	 */
	public final boolean isValid() {
		if (this.textStart < 0 || this.textStart >= this.textEnd) {
			// invalid as range
			this.textStart = 0;
		}
		final boolean valid = this.id > 0 && this.textEnd > 0 && this.title != null &&
				this.title.length() > 0 && this.name != null && this.name.length() > 0 &&
				this.keywords != null && this.keywords.length() > 0;
		return valid;
	}

	/**
	 * Types 1 and 2 use priceCode thresholds that are 100 times apart; priceCode 42000 gives level
	 * 1 for type 1. Other types get 1 only for priceCode 2, or for priceCode 0 with typeCode 2.
	 */
	public final int computeLevel() {
		int level = 2;
		if (this.type == 1) {
			if (this.priceCode >= 45000) {
				level = 2;
			} else if (this.priceCode >= 40000) {
				level = 1;
			} else {
				level = 0;
			}
		} else if (this.type == 2) {
			if (this.priceCode >= 450) {
				level = 2;
			} else if (this.priceCode >= 400) {
				level = 1;
			} else {
				level = 0;
			}
		} else {
			if (this.priceCode == 0) {
				if (this.typeCode == 2) {
					level = 1;
				} else {
					level = 0;
				}
			} else if (this.priceCode == 2) {
				level = 1;
			} else {
				level = 0;
			}
		}
		return level;
	}

}

/*
 * A 2D transform of fixed-point scales and integer translation, with a flags word that selects a
 * fast path. Bit 0x1 (TX_CAN_TRANSLATE) is set when both scales count as ONE; while it is set,
 * mapping, inverting and concatenating only add or negate the translation. Without it the private
 * map helpers multiply by the scales first. Bit 0x2 (TX_IS_IDENTITY) marks that a shear was
 * present; the shear values themselves are not stored. translate and setTranslation leave the
 * flags untouched.
 */
package unnamed;

public final class Transform
{
	//###########################################
	//## Constants
	//###########################################
	private static final int TX_IS_IDENTITY = 0x2;
	private static final int TX_CAN_TRANSLATE = 0x1;
	
	/**
	 * Shared instance from the no-argument constructor: scales of ONE, zero translation and the
	 * fast-path bit set.
	 */
	public static final Transform IDENTITY = new Transform ( );
	
	//###########################################
	//## Public Attributes
	//###########################################
	public int scaleX;
	public int scaleY;
	
	public int translateX;
	public int translateY;
	
	//###########################################
	//## Private Attributes
	//###########################################
	private int flags;
	
	
	//###########################################
	//## Construction
	//###########################################
	public
	Transform ( )
	{
		// Starts as a zero translation: both scales exactly ONE and the fast-path bit set.
		this.scaleX 
			= 
		this.scaleY 
			= FixedPoint.ONE;
		
		this.flags
			= Transform.TX_CAN_TRANSLATE;
	}


	public
	Transform 
	(
		final Transform obj
	)
	{
		// Copies the flags as well, so the copy keeps the fast-path and shear bits without
		// recomputing them.
		this.scaleX = obj.scaleX;
		this.scaleY = obj.scaleY;
		
		this.translateX = obj.translateX;
		this.translateY = obj.translateY;
		
		this.flags = obj.flags;
	}


	public
	Transform
	(
		final int x,
		final int y
	)
	{
		this.scaleX 
			= 
		this.scaleY 
			= FixedPoint.ONE;
		
		this.translateX 
			= x;
		
		this.translateY 
			= y;
		
		this.flags
			= Transform.TX_CAN_TRANSLATE;
	}


	public 
	Transform 
	(
		final int x,
		final int y,
		final int scaleX,
		final int scaleY
	) 
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		this.translateX = x;
		this.translateY = y;
		
		// If either scale is away from ONE, flags stay 0 and every mapping goes through the
		// scaling helpers.
		if
		(
			FixedPoint.isNear
			( 
				scaleX, 
				FixedPoint.ONE 
			) 
				&& 
			FixedPoint.isNear
			(
				scaleY,
				FixedPoint.ONE 
			)
		)
		{
			this.scaleX = FixedPoint.ONE;
			this.scaleY = FixedPoint.ONE;
			
			this.flags 
				= Transform.TX_CAN_TRANSLATE;
		}
	} 


	public 
	Transform
	(
		final int x,
		final int y,
		final int scaleX,
		final int scaleY,
		final int shearX,
		final int shearY
	)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		this.translateX = x;
		this.translateY = y;
		
		// normalize sets the fast-path bit from the scales; a nonzero shear then replaces all
		// flags with 0x2 alone, so such a transform never takes the fast path.
		normalize ( );
		
		if ( shearX != 0 || shearY != 0 )
		{
			this.flags = Transform.TX_IS_IDENTITY;
		}
	}
	
	
	//###########################################
	//## Public Methods
	//###########################################
	public final void 
	reset ( )
	{
		//------------------------------
		// Assign initial state
		//------------------------------
		this.scaleX = FixedPoint.ONE;
		this.scaleY = FixedPoint.ONE;
		
		this.translateX = 0;
		this.translateY = 0;
		
		this.flags = Transform.TX_CAN_TRANSLATE;
	}


	public final void 
	load
	( 
		final ByteStream bs
	) 
	{
		//------------------------------
		// 0x1 - scale present
		// 0x2 - shear present
		//------------------------------
		int parts = 0;
		
		// Record layout read below: an optional scale block (flag bit, 5-bit field width, two
		// signed values), an optional shear block read the same way, then a 5-bit width and the
		// two signed translation values.
		bs.resetBits ( );
		
		//------------------------------
		// Retrieve scaling, if available
		//------------------------------
		if ( bs.readBoolean ( ) )
		{
			parts |= 0x1;
			
			//------------------------------
			// Retrieve the # of bits used for each
			// xform component
			//------------------------------
			final int bits
				= bs.readBits ( 5 );
			
			//------------------------------
			// Read integral scaling parameters
			//------------------------------
			int sx = bs.readSignedBits ( bits );
			int sy = bs.readSignedBits ( bits );
			
			//------------------------------
			// Filter out errors
			//------------------------------
			if ( FixedPoint.isNear ( sx, FixedPoint.ONE ) )
			{
				// Values within FixedPoint.isNear of ONE snap to it, so a near-unit stored scale
				// still allows the fast path.
				sx = FixedPoint.ONE;
			}
			 
			if ( FixedPoint.isNear ( sy, FixedPoint.ONE ) )
			{
				sy = FixedPoint.ONE;
			} 

			if ( sx == FixedPoint.ONE && sy == FixedPoint.ONE ) 
			{
				// When both scales end as exactly ONE the scale bit is cleared, so the record
				// counts as having no scale.
				parts &= 0xFFFFFFFE;
			} 
			
			//------------------------------
			// Assign scale
			//------------------------------
			this.scaleX = sx; 
			this.scaleY = sy;
		}
		else 
		{
			this.scaleX = FixedPoint.ONE; 
			this.scaleY = FixedPoint.ONE;
		}

		if ( bs.readBoolean ( ) )
		{
			parts |= 0x2;
			
			//------------------------------
			// Retrieve the # of bits used for each
			// xform component
			//------------------------------
			final int bits
				= bs.readBits ( 5 );
			
			//------------------------------
			// Retrieve shear component (not used)
			//------------------------------
			bs.readSignedBits ( bits );
			
			// Both shear values are read so the following fields line up, then dropped; only the
			// 0x2 flag records that they were there.
			bs.readSignedBits ( bits );
		}

		//------------------------------
		// Retrieve the # of bits used for each
		// xform component
		//------------------------------
		final int bits
			= bs.readBits ( 5 );
		
		//------------------------------
		// Read translation
		//------------------------------
		this.translateX = bs.readSignedBits ( bits );
		this.translateY = bs.readSignedBits ( bits );
		
		//------------------------------
		// Compute xform type flags
		//------------------------------
		this.flags 
			= Transform.TX_CAN_TRANSLATE;
		
		// With no scale or shear, flags stay at TX_CAN_TRANSLATE; with either, bit 0 is cleared
		// and shear also sets 0x2. Example: a scale of 2×ONE and no shear leaves flags at 0.
		if ( parts != 0 ) 
		{
			this.flags &= -2;
			
			if ( ( parts & 0x2 ) != 0 ) 
			{
				this.flags |= 0x2;
			}
			
		}
	}
	
	public final Transform 
	invert ( ) 
	{
		//------------------------------
		// If transform is identity, then inverse
		// is simply translation
		//------------------------------
		if
		( 
			( this.flags 
				& 
			Transform.TX_CAN_TRANSLATE ) 
				!= 
			0 
		)
		{
			// With unit scale the inverse just negates the translation; example: (5,-3) inverts to
			// (-5,3).
			return 
				new Transform 
				( 
					-this.translateX, 
					-this.translateY
				);
		}
		else 
		{
			return inverseSlow ();
		}
	}


	public final long 
	transformLong
	(
		long l
	)
	{
		// x comes from the high 32 bits and y from the low 32 bits of the packed value.
		int x = (int) ( l >> 32 );
		int y = (int) l;
		
		if 
		( 
			( this.flags 
				& 
			Transform.TX_CAN_TRANSLATE ) 
				!= 
			0 
		)
		{
			// Masking the low half with 0xFFFFFFFFL keeps a negative y from sign-extending into
			// the x bits when the two halves are ORed.
			return 
				( (long) FixedPoint.addShifted ( x, this.translateX ) << 32 ) 
					| 
				( (long) FixedPoint.addShifted ( y, this.translateY ) 
					& 
				0xFFFFFFFFL );
		}
		else 
		{
			return 
				unmapPoint ( 
					( (long) x << 32 ) 
						| 
					( (long) y & 0xFFFFFFFFL ) );
		}
	}

	
	public final int 
	transformX
	(
		int x,
		int y
	)
	{
		// Only x is used on both paths; y is accepted but not read.
		if 
		( 
			( this.flags & 
				Transform.TX_CAN_TRANSLATE ) 
					!= 
			0 
		)
		{
			return x + this.translateX;
		}
		else 
		{
			return mapX ( x );
		}
	}


	public final int 
	transformY 
	(
		int x,
		int y
	)
	{
		if 
		( 
			( this.flags 
				& 
			Transform.TX_CAN_TRANSLATE ) 
				!= 
			0 
		)
		{
			return y + this.translateY;
		}
		else 
		{
			return mapY ( y );
		}
	}


	public final long
	transformPoint
	(
		final long point
	)
	{
		if 
		( 
			( this.flags 
				& 
			Transform.TX_CAN_TRANSLATE ) 
				!= 
			0 
		)
		{
			// Fast path adds the translation without scaling; example: point (3,4) with
			// translation (10,20) becomes (13,24).
			return 
				PackedPoint.pack
				(
					PackedPoint.getHigh ( point ) + this.translateX, 
					PackedPoint.getLow ( point ) + this.translateY
				);
			
		}
		else 
		{
			return mapPoint ( point );
		}
	}
	
	
	public final Rect
	transformRect
	(
		final Rect rect
	)
	{
		// A pure translation keeps each edge's order, so the four edges shift directly; the
		// scaling path maps all four corners instead.
		if 
		( 
			( this.flags 
				& 
			Transform.TX_CAN_TRANSLATE ) 
				!= 
			0
		)
		{
			return 
				new Rect
				(
					rect.left + this.translateX,
					rect.top + this.translateY,
					rect.right + this.translateX,
					rect.bottom + this.translateY
				);
		}
		else
		{
			return 
				mapRect ( rect );
		}
	}
	
	
	public final Transform 
	assign
	(
		final Transform tx
	)
	{
		// Copies all five fields, flags included, so the fast-path choice carries over; returns
		// this for chaining.
		this.translateX = tx.translateX;
		this.translateY = tx.translateY;
		
		this.scaleX = tx.scaleX;
		this.scaleY = tx.scaleY;
		
		this.flags = tx.flags;
		
		return 
			this;
	}


	public final void 
	translate 
	(
		int x,
		int y
	)
	{
		// Flags are unchanged because they depend only on the scales.
		this.translateX += x;
		this.translateY += y;
	}
	

	public final boolean
	isIdentity ( )
	{
		// Reports the fast-path bit, which depends only on the scales, so a shifted but unscaled
		// transform also returns true.
		if
		( 
			( 
				this.flags 
					& 
				Transform.TX_CAN_TRANSLATE ) 
			!= 
			0 
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public final boolean 
	isFlipped ( )
	{
		// Reports bit 0x2, which the six-argument constructor, load and concatSlow set when a
		// shear was present.
		if 
		( 
			( 
				this.flags 
					& 
				Transform.TX_IS_IDENTITY ) 
			!= 
			0
		)
		{
			return
				true;
		}
		else 
		{
			return
				false;
		}
	}
	
	
	public final boolean 
	isDegenerate ( )
	{
		// True when either scale is below ONE_HALF_UNIT as judged by FixedPoint.isLess.
		if 
		(
			   FixedPoint.isLess ( this.scaleX, FixedPoint.ONE_HALF_UNIT ) 
			|| FixedPoint.isLess ( this.scaleY, FixedPoint.ONE_HALF_UNIT )
		) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}


	public final void 
	setTranslation 
	( 
		int translateX, 
		int translateY 
	)
	{
		this.translateX = translateX; 
		this.translateY = translateY;
	}
	
	
	public final void 
	setScale 
	(
		int x,
		int y
	)
	{
		this.scaleX = x;
		this.scaleY = y;
		
		// normalize runs after the assignment and clears any shear bit along with setting the
		// fast-path bit.
		normalize ( );
	}


	public final long 
	packScaleX ()
	{
		// Places scaleX in the high word so it can be ORed with packScaleY's low word into one
		// packed value.
		return (long) this.scaleX << 32;
	}


	public final long 
	packScaleY ()
	{
		// Masked so a negative scaleY does not fill the high word with sign bits.
		return (long) this.scaleY & 0xFFFFFFFFL;
	}
	
	
	public final boolean 
	matchesScale
	( 
		final Transform obj 
	)
	{
		if 
		( 
			FixedPoint.isEqual ( obj.scaleY, this.scaleY )
		        &&
			FixedPoint.isEqual ( obj.scaleX, this.scaleX )
		)
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	
	//###########################################
	//## Private Methods
	//###########################################
	private static Transform 
	concatSlow 
	(
		final Transform first,
		final Transform second
	)
	{
		final Transform result 
			= new Transform ( );

		// The result maps a point through second, then through first: second's translation is
		// scaled by first's scale before first's translation is added, and the scales multiply.
		result.translateX
			= first.translateX + FixedPoint.toInt 
			(
				FixedPoint.multiply 
				( 
					first.scaleX, 
					second.translateX
				)
			);

		result.translateY
			= first.translateY + FixedPoint.toInt 
			(
				FixedPoint.multiply 
				( 
					first.scaleY, 
					second.translateY
				)
			);

		result.scaleX = FixedPoint.mul ( first.scaleX, second.scaleX );
		result.scaleY = FixedPoint.mul ( first.scaleY, second.scaleY );
		
		// Unlike normalize, near-unit products are not snapped to ONE; the fast-path bit is
		// cleared only when either product is away from ONE.
		if 
		(
			!
			FixedPoint.isNear
			( 
				result.scaleX, 
				FixedPoint.ONE 
			)
			|| 
			!FixedPoint.isNear
			( 
				result.scaleY, 
				FixedPoint.ONE 
			)
		)
		{
			result.flags &= -2;
		}
		
		//------------------------------
		// Carry the shear flag
		//------------------------------
		if ( ( ( first.flags | second.flags ) & Transform.TX_IS_IDENTITY ) != 0 )
		{
			// A shear on either input replaces all flags with 0x2 alone.
			result.flags = Transform.TX_IS_IDENTITY;
		}
		
		return 
			result;
	}


	private final int 
	mapX
	(
		int x
	)
	{
		// Multiplies by the fixed-point scale, converts back with toInt, then adds the
		// translation.
		final int scaled
			= FixedPoint.multiply 
			( 
				this.scaleX, 
				x 
			);

		return 
			FixedPoint.toInt ( scaled ) + this.translateX;
	}


	private final int 
	mapY
	(
		int y
	)
	{
		final int scaled 
			= FixedPoint.multiply 
			( 
				this.scaleY,
				y 
			);

		return 
			FixedPoint.toInt ( scaled ) + this.translateY;
	}


	private final long 
	mapPoint
	(
		long point
	)
	{
		final int scaledA
			= FixedPoint.multiply 
			( 
				this.scaleX, 
				PackedPoint.getHigh ( point )
			);

		final int scaledB 
			= FixedPoint.multiply 
			(
				this.scaleY, 
				PackedPoint.getLow ( point )
			);

		return 
			PackedPoint.pack
			( 
				FixedPoint.toInt ( scaledA ) + this.translateX, 
				FixedPoint.toInt ( scaledB ) + this.translateY 
			);
	}


	private final Rect 
	mapRect 
	( 
		final Rect rect
	)
	{
		// Maps all four corners and keeps their bounding box, so the result stays ordered even
		// when a negative scale swaps the edges.
		final long [ ] arr =
		{
			mapPoint ( PackedPoint.pack ( rect.left, rect.top ) ),
			mapPoint ( PackedPoint.pack ( rect.right, rect.top ) ),
			mapPoint ( PackedPoint.pack ( rect.left, rect.bottom ) ),
			mapPoint ( PackedPoint.pack ( rect.right, rect.bottom ) )
		};
				
		// Starting at the opposite extremes lets the first corner set all four bounds.
		int maxX
			= Integer.MIN_VALUE;
	    
		int maxY
			= Integer.MIN_VALUE;

		int minX
			= Integer.MAX_VALUE;
		
		int minY
			= Integer.MAX_VALUE;

		for 
		(
			int i = 0;
			i < arr.length;
			++i
		)
		{
			final int x
				= PackedPoint.getHigh ( arr[i] );
			
			final int y
				= PackedPoint.getLow ( arr[i] );
			
			if ( x < minX )
			{
				minX = x;
			}
			 
			if ( x > maxX )
			{
				maxX = x;
			}
			 
			if ( y < minY )
			{
				minY = y;
			}
			 
			if ( y > maxY )
			{
				maxY = y;
			}
		}

		return 
			new Rect
			( 
				minX,
				minY,
				maxX,
				maxY
			);
	}


	private final long
	unmapPoint
	(
		final long point
	)
	{
		// Reached from transformLong when the fast-path bit is clear: each half is scaled with
		// FixedPoint.mul and offset with addShifted before repacking.
		final int scaledA
			= FixedPoint.mul 
			(
				this.scaleX, 
				(int) ( point >> 32 ) 
			);

		final int scaledB 
			= FixedPoint.mul 
			( 
				this.scaleY, 
				(int) point 
			);

		return 
			( (long) FixedPoint.addShifted
				( 
					scaledA, 
					this.translateX 
				) << 32 
			) 
				| 
			( (long) FixedPoint.addShifted
				( 
					scaledB, 
					this.translateY 
				) 
				& 
			0xFFFFFFFFL 
			);
	}


	private final Transform
	inverseSlow ( )
	{
		final Transform invMtrx
			= new Transform ( );

		// The result starts from the default transform with its fast-path bit cleared, so it
		// always maps through the scaling helpers.
		invMtrx.flags &= -2;

		if 
		( 
			( this.flags 
				& 
			Transform.TX_IS_IDENTITY ) 
				== 
			0
		)
		{
			// Inverse translation is the negated toInt of translation divided by scale through
			// divScaled, and inverse scale is ONE divided by scale, for each axis.
			invMtrx.translateX 
				= -FixedPoint.toInt 
				(
					FixedPoint.divScaled
					( 
						this.translateX,
						this.scaleX 
					)
				);

			invMtrx.translateY 
				= -FixedPoint.toInt 
				( 
					FixedPoint.divScaled 
					(
						this.translateY, 
						this.scaleY 
					)
				);
			
			invMtrx.scaleX 
				= FixedPoint.div
				(
					FixedPoint.ONE, 
					this.scaleX
				);
			
			invMtrx.scaleY 
				= FixedPoint.div
				( 
					FixedPoint.ONE, 
					this.scaleY 
				);
		}

		return invMtrx;
	}
	
	
	//###########################################
	//## Public Static Methods
	//###########################################
	public static Transform
	concat
	(
		final Transform tx1,
		final Transform tx2
	)
	{
		// When both inputs have the fast-path bit the translations simply add; otherwise
		// concatSlow applies tx2 first, then tx1.
		if 
		(
			(tx1.flags & Transform.TX_CAN_TRANSLATE ) 
				!= 
			0 
			&& 
			( tx2.flags & Transform.TX_CAN_TRANSLATE ) 
				!= 
			0
		)
		{
			return 
				new Transform
				( 
					tx1.translateX + tx2.translateX, 
					tx1.translateY + tx2.translateY
				);
		}
		else 
		{
			return 
				concatSlow ( tx1, tx2 );
		}
	}


	private static boolean
	equalsTransform
	(
		final Transform tx0,
		final Transform tx1
	)
	{
		// Translations compare exactly and scales through FixedPoint.isEqual; flags are not
		// compared.
		if 
		( 
			tx0.translateX == tx1.translateX 
				&& 
			tx0.translateY == tx1.translateY 
				&&
			FixedPoint.isEqual ( tx0.scaleX, tx1.scaleX )
				&& 
			FixedPoint.isEqual ( tx0.scaleY, tx1.scaleY )
		)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	

	public final boolean
	equals
	(
		final Object obj
	)
	{
		return 
			obj instanceof Transform 
				&& 
			equalsTransform ( this, (Transform) obj );
	}


	public final int
	hashCode ( )
	{
		// Combines the four fields that equals compares with a multiplier of 31; flags are left
		// out, as in equals.
		return 
			( ( this.translateX * 31 + this.translateY ) * 31 + this.scaleX ) * 31 + this.scaleY;
	}
	

	public static boolean
	differs
	(
		final Transform tx1,
		final Transform tx2
	) 
	{
		// Negation of equalsTransform for callers holding two Transform references.
		if ( !equalsTransform ( tx1, tx2 ) ) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	
	//###########################################
	//## Private Methods
	//###########################################
	private void
	normalize ( )
	{
		//------------------------------
		// Clear transformation flags
		//------------------------------
		this.flags &= ~( Transform.TX_CAN_TRANSLATE | Transform.TX_IS_IDENTITY );
		
		//------------------------------
		// Normalize scaling, if near unity
		//------------------------------
		if 
		( 
			FixedPoint.isNear
			( 
				this.scaleX, 
				FixedPoint.ONE 
			)
			&&
			FixedPoint.isNear 
			( 
				this.scaleY, 
				FixedPoint.ONE 
			)
		)
		{
			// Reached only when both scales are near ONE: they snap to exactly ONE and the
			// fast-path bit is set; otherwise both bits stay cleared and flags end at 0.
			this.scaleX = FixedPoint.ONE;
			this.scaleY = FixedPoint.ONE;
			
			//------------------------------
			// Set translation flag
			//------------------------------
			this.flags |= Transform.TX_CAN_TRANSLATE;
		}
	}
}

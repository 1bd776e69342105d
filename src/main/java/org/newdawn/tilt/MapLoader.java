package org.newdawn.tilt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.newdawn.util.Log;
import org.newdawn.util.ResourceLoader;

import rennodex.DocHandler;
import rennodex.QDParser;

/**
 * A map loader that extracts features from the SVG map files.
 */
public class MapLoader implements DocHandler {
	/** The factor by which we're scaling the features' z position */
	public static final float Z_SCALE_FACTOR = 1;
	/** The factor by which feature heights are scaled */
	private static final float Z_SCALAR = 1;
	/** The number of SVG units per map unit */
	private static final float SCALE = 50;
	
	/** The map being constructed */
	private Map map;
	/** The maximum X recorded */
	private float maxX;
	/** The maximum Y recorded */
	private float maxY;
	/** The minimum X recorded */
	private float minX;
	/** The minimum Y recorded */
	private float minY;
	
	/**
	 * Load the map from the SVG file. Note this may take a short while as
	 * the file has to be parsed and interpreted
	 *
	 * @param ref THe reference to the SVG file to be loaded
	 * @param mx The x coordinate of the map
	 * @param my The y coordinate of the map
	 * @return The map constructed from the SVG file
	 * @throws IOException Indicates a failure to load the resource
	 */
	public static Map loadMap(String ref, int mx, int my) throws IOException {
		Map map = new MapLoader(ref, mx, my).getMap();
		
		return map;
	}
	
	/** True if this is the first feature */
	private boolean first = true;
	
	/**
	 * Create a map loader
	 *
	 * @param ref The reference to the SVG file
	 * @param mx The X coordinate of the map
	 * @param my The Y coordinate of the map
	 * @throws IOException Indicates a failure to load the resource
	 */
	private MapLoader(String ref, int mx, int my) throws IOException {
		// Any failure while reading, parsing or building the map, including a bad number or a
		// missing attribute, is logged and rethrown as an IOException carrying only the message,
		// so callers see a single failure type.
		InputStreamReader reader = null;
		try {

			map = new Map(mx, my);
			reader = new InputStreamReader(ResourceLoader.getResourceAsStream(ref));
			QDParser.parse(this, reader);

			// Bounds come only from floors, walls, blocks and capsules passed to consider(); point
			// items such as balls and exits never widen them. If no such feature exists, all four
			// bounds stay zero.
			map.setBounds(maxX, maxY, minX, minY);
		} catch (Exception e) {
			Log.log(e);
			throw new IOException(e.getMessage());
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Get an attribute from either the normal location or from the sodipodi namespace
	 *
	 * @param attrs The attribute table to be searched
	 * @param name The name of the attribute desired
	 * @return The attribute or null if it isn't found
	 */
	private String getAttribute(Hashtable attrs, String name) {
		String str = (String) attrs.get(name);
		if (str != null) {
			return str;
		}

		// Falls back to the sodipodi-prefixed name, so a plain attribute always wins over the
		// namespaced one.
		return (String) attrs.get("sodipodi:"+name);
	}
	
	/**
	 * Check if an element has the required fill colour
	 *
	 * @param attrs The attribute table of the elemt being consudered
	 * @param col The colour to check for
	 * @return True if the element has the colour
	 */
	private boolean hasFill(Hashtable attrs, String col) {
		String fill = getAttribute(attrs,"fill");
		if (col.equals(fill)) {
			return true;
		}
		
		String match = "fill:"+col;
		String style = getAttribute(attrs,"style");
		if (style == null) {
			return false;
		}
		
		// This is a substring match on the style text, so "fill:#00ffff" also matches inside a
		// longer value that begins with the same characters.
		if (style.indexOf(match) >= 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Consider the feature represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerFeature(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#00ffff")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				String id = getAttribute(attrs, "id");
				
				x /= SCALE;
				y /= SCALE;

				// The prefix checks are independent ifs, not else-ifs, so an id matching several
				// prefixes adds one item for each. A missing id throws a NullPointerException
				// here.
				if (id.startsWith("teleport")) {
					map.addItem(new Teleport(map, id, x, y));
				}
				if (id.startsWith("bouncer")) {
					map.addItem(new Bouncer(map, x, y, id));
				}
				if (id.startsWith("fence")) {
					map.addItem(new Fence(map, x, y, id));
				}
				if (id.startsWith("shrink")) {
					map.addItem(new ShrinkToken(map, x, y, id));
				}
				if (id.startsWith("speed")) {
					map.addItem(new SpeedToken(map, x, y, id));
				}
				if (id.startsWith("waitpad")) {
					map.addItem(new WaitPad(map, x, y));
				}
				if (id.startsWith("toggle")) {
					map.addItem(new ToggleSwitch(map, x, y, id));
				}
				if (id.startsWith("gravity")) {
					map.addItem(new GravityProducer(map, x, y, id));
				}
				if (id.startsWith("fan")) {
					map.addItem(new Fan(map, x, y, id));
				}
				if (id.startsWith("peg")) {
					map.addItem(new Peg(map, x, y, id));
				}
				if (id.startsWith("spikes")) {
					map.addItem(new Spikes(map, x, y, id));
				}
				if (id.startsWith("fuggle")) {
					map.addItem(new Fuggle(map, x, y, id));
				}
				if (id.startsWith("stud")) {
					map.addItem(new Stud(map, x, y, id));
				}
				if (id.startsWith("powerpill")) {
					map.addItem(new PowerPill(map, x, y, id));
				}
		}
	}

	/**
	 * Consider the exit represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerExit(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#00ff00")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				String id = getAttribute(attrs, "id");
				
				x /= SCALE;
				y /= SCALE;

				map.addItem(new ExitItem(map, x, y, id));
		}
	}

	/**
	 * Consider the cubit represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerCubit(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#ffff00")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				
				x /= SCALE;
				y /= SCALE;

				map.addItem(new CubitItem(map, x, y));
		}
	}

	/**
	 * Consider the ball represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerBall(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#ffffff")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				
				x /= SCALE;
				y /= SCALE;

				map.addItem(new Ball(map, x, y));
		}
	}

	/**
	 * Consider the switch represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerSwitch(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#ff0000")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				
				x /= SCALE;
				y /= SCALE;

				map.addItem(new Switch(map, x, y, Switch.RED));
		}
		
		if (hasFill(attrs, "#0000ff")) {
				float x = Float.parseFloat(getAttribute(attrs, "cx"));
				float y = Float.parseFloat(getAttribute(attrs, "cy"));
				
				x /= SCALE;
				y /= SCALE;

				map.addItem(new Switch(map, x, y, Switch.BLUE));
		}
	}
	
	/**
	 * Consider the barrier represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerBarrier(Hashtable attrs) throws IOException {
		// Black ellipses become cylinders whose id, when present, must be a plain number giving
		// the height. A non-numeric id throws and aborts the whole load.
		if (hasFill(attrs, "#000000")) {
			float x = Float.parseFloat(getAttribute(attrs, "cx"));
			float y = Float.parseFloat(getAttribute(attrs, "cy"));
			float rad = Float.parseFloat(getAttribute(attrs, "rx"));
			String data = getAttribute(attrs, "id");
			
			float h = 1;
			if (data != null) {
				h = Float.parseFloat(data);
			}
			
			x /= SCALE;
			y /= SCALE;
			rad /= SCALE;
			h *= Z_SCALAR;
			
			map.addItem(new Cylinder(x,y,rad,0,h));
		}
	}
	
	/**
	 * Consider the data represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerData(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#cccccc")) {
			String id = getAttribute(attrs, "id");
			
			// The substring offsets skip one character past each prefix: "name:" is five
			// characters but the cut is at six, so "name: Foo" yields "Foo" and "name:Foo" yields
			// "oo".
			if (id.startsWith("name:")) {
				map.setName(id.substring(6));
			}
			if (id.startsWith("task:")) {
				map.setObjective(id.substring(6));
			}
			if (id.startsWith("target:")) {
				// "target:" is seven characters and the cut is at eight, so "target: 12.5" parses
				// as 12.5.
				map.setTargetTime(Float.parseFloat(id.substring(8)));
			}
			if (id.startsWith("version:")) {
				map.setVersion(Integer.parseInt(id.substring(9)));
			}
		}
	}
	
	/**
	 * Consider the capsule floor represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerCapsuleFloor(Hashtable attrs) throws IOException {
		// Lines drawn at stroke-opacity exactly "0.5" become capsule floors, and every other line
		// becomes a capsule block, so each line element yields exactly one of the two.
		if ("0.5".equals(getAttribute(attrs, "stroke-opacity"))) {
			float x1 = Float.parseFloat(getAttribute(attrs, "x1"));
			float y1 = Float.parseFloat(getAttribute(attrs, "y1"));
			float x2 = Float.parseFloat(getAttribute(attrs, "x2"));
			float y2 = Float.parseFloat(getAttribute(attrs, "y2"));
			float radius = Float.parseFloat(getAttribute(attrs, "stroke-width"));
			// The stroke width spans the whole line thickness, so the capsule radius is half of
			// it. For example, a width of 100 SVG units gives 50, which becomes 1 map unit after
			// scaling.
			radius = radius / 2;
			String data = getAttribute(attrs, "id");
			
			x1 /= SCALE;
			y1 /= SCALE;
			x2 /= SCALE;
			y2 /= SCALE;
			radius /= SCALE;
			consider(x1,y1);
			consider(x2,y2);
			FloorStyle style = new FloorStyle("res/floors/marble.tga", 0.5f);
			float h = 0.4f;
			h *= Z_SCALAR;
			CapsuleFloor block = new CapsuleFloor(data,x1,y1,x2,y2,radius,h,style);
			map.addFloor(block);
		}
	}
	/**
	 * Consider the circle floor represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerCircleFloor(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "none")) {
			float x = Float.parseFloat(getAttribute(attrs, "cx"));
			float y = Float.parseFloat(getAttribute(attrs, "cy"));
			float rad = Float.parseFloat(getAttribute(attrs, "rx"));
		
			String data = getAttribute(attrs, "id");
		
			x /= SCALE;
			y /= SCALE;
			rad /= SCALE;
		
			// A circle floor adds its square bounding box to the bounds. For example, cx=100,
			// rx=50 gives x=2 and rad=1, so the box runs from 1 to 3.
			consider(x-rad,y-rad);
			consider(x+rad,y+rad);
		
			FloorStyle style = new FloorStyle("res/floors/marble.tga", 0.5f);
			float h = 0.4f;
			h *= Z_SCALAR;
			map.addFloor(new CircleFloor(data,x,y,rad,h,style));
		}
	}
	/**
	 * Consider the floor represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerFloor(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "none")) {
			float x = Float.parseFloat(getAttribute(attrs, "x"));
			float y = Float.parseFloat(getAttribute(attrs, "y"));
			float width = Float.parseFloat(getAttribute(attrs, "width"));
			float height = Float.parseFloat(getAttribute(attrs, "height"));
			String stroke = getAttribute(attrs, "stroke");
			String data = getAttribute(attrs, "id");
		
			x /= SCALE;
			y /= SCALE;
			width /= SCALE;
			height /= SCALE;
			
			consider(x,y);
			consider(x+width,y+height);
		
			// Unfilled rects are floors chosen by stroke colour. A missing stroke attribute throws
			// a NullPointerException here.
			if (stroke.equals("#ff0000")) {
				map.addItem(new Roof(map, x,y,width,height,0.1f));
			} else if (stroke.equals("#0000ff")) {
				map.addFloor(new Bridge(data,x,y,width,height,0.3f));
			} else if (stroke.equals("#00ffff")) {
				map.addFloor(new Tube(data,map,x,y,width,height,0.3f));
			} else if (stroke.equals("#ffff00")) {
				map.addFloor(new FallingBridge(data,map,x,y,width,height,0.3f));
			} else {
				FloorStyle style = new FloorStyle("res/floors/marble.tga", 0.5f);
				float h = 0.4f;
				h *= Z_SCALAR;
				map.addFloor(new Floor(data,x,y,width,height,h,style,data));
			}
		}
	}
	
	/**
	 * Consider the moving block represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerMovingBlock(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#ff00ff")) {
			float x = Float.parseFloat(getAttribute(attrs, "x"));
			float y = Float.parseFloat(getAttribute(attrs, "y"));
			float width = Float.parseFloat(getAttribute(attrs, "width"));
			float height = Float.parseFloat(getAttribute(attrs, "height"));
			String id = getAttribute(attrs, "id");
			boolean movex = true;
			boolean movey = false;
			
			if (id != null) {
				// Moving blocks slide along x by default, and only the exact id "updown" switches
				// them to y.
				if (id.equals("updown")) {
					movex = false;
					movey = true;
				}
			}
		
			x /= SCALE;
			y /= SCALE;
			width /= SCALE;
			height /= SCALE;
			
			consider(x,y);
			consider(x+width,y+height);
			
			float h = 0.4f;
			h *= Z_SCALAR;
			map.addItem(new MovingBlock(x,y,width,height,movex,movey,0.97f,h));
		}
	} 

	/**
	 * Consider the capsule block represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerCapsuleBlock(Hashtable attrs) throws IOException {
		if (!"0.5".equals(getAttribute(attrs, "stroke-opacity"))) {
			float x1 = Float.parseFloat(getAttribute(attrs, "x1"));
			float y1 = Float.parseFloat(getAttribute(attrs, "y1"));
			float x2 = Float.parseFloat(getAttribute(attrs, "x2"));
			float y2 = Float.parseFloat(getAttribute(attrs, "y2"));
			float radius = Float.parseFloat(getAttribute(attrs, "stroke-width"));
			
			radius = radius / 2;
			
			x1 /= SCALE;
			y1 /= SCALE;
			x2 /= SCALE;
			y2 /= SCALE;
			radius /= SCALE;
			
			consider(x1,y1);
			consider(x2,y2);
			CapsuleBlock block = new CapsuleBlock(x1,y1,x2,y2,radius);
			map.addItem(block);
		}
	} 
	
	/** 
	 * Consider the wall represented by the SVG element
	 * 
	 * @param attrs The attributes the SVG contains
	 * @throws IOException Indicates a failure to parse the SVG data
	 */
	private void considerWall(Hashtable attrs) throws IOException {
		if (hasFill(attrs, "#00ffff")) {
			float x = Float.parseFloat(getAttribute(attrs, "x"));
			float y = Float.parseFloat(getAttribute(attrs, "y"));
			float width = Float.parseFloat(getAttribute(attrs, "width"));
			float height = Float.parseFloat(getAttribute(attrs, "height"));
			String id = getAttribute(attrs, "id");
		
			x /= SCALE;
			y /= SCALE;
			width /= SCALE;
			height /= SCALE;
			
			consider(x,y);
			consider(x+width,y+height);
			
			map.addItem(new OneWayTile(map, x,y,width,height,id));
		}
		if (hasFill(attrs, "#ccffff")) {
			float x = Float.parseFloat(getAttribute(attrs, "x"));
			float y = Float.parseFloat(getAttribute(attrs, "y"));
			float width = Float.parseFloat(getAttribute(attrs, "width"));
			float height = Float.parseFloat(getAttribute(attrs, "height"));
			String id = getAttribute(attrs, "id");
		
			x /= SCALE;
			y /= SCALE;
			width /= SCALE;
			height /= SCALE;
			
			consider(x,y);
			consider(x+width,y+height);
			
			int type = Bumper.VERTICAL;
			// Bumper orientation follows the rect's longer side: wider than tall is HORIZONTAL,
			// otherwise (square included) VERTICAL. The bumper is placed at the rect centre.
			if (width > height) {
				type = Bumper.HORIZONTAL;
			}
			
			map.addItem(new Bumper(map,x+width/2,y+height/2, type, id));
		}
		
		if (hasFill(attrs, "#000000") || hasFill(attrs, "#ffff00") || hasFill(attrs, "#ff0000") || hasFill(attrs, "#0000ff")) {
			float x = Float.parseFloat(getAttribute(attrs, "x"));
			float y = Float.parseFloat(getAttribute(attrs, "y"));
			float width = Float.parseFloat(getAttribute(attrs, "width"));
			float height = Float.parseFloat(getAttribute(attrs, "height"));
			String data = getAttribute(attrs, "id");
			
			float h = 0.6f;
			int type = Block.WOOD;
			boolean soft = false;
			
			if (data != null) {
				// A non-"soft" id must be "height,kind" with both tokens present, for example
				// "0.8,metal". A missing second token throws NoSuchElementException.
				if (data.equals("soft")) {
					soft = true;
				} else {
					StringTokenizer tokens = new StringTokenizer(data,",");
				
					h = Float.parseFloat(tokens.nextToken());
					String typeName = tokens.nextToken();
					if (typeName.equals("metal")) {
						type = Block.METAL;
					}
				}
			} else {
				data = "";
			}
			
			// The fill colour overrides any type taken from the id. Yellow is checked last, so it
			// wins if a style matches more than one colour.
			if (hasFill(attrs, "#ff0000")) {
				type = Block.RED;
			}
			if (hasFill(attrs, "#0000ff")) {
				type = Block.BLUE;
			}
			if (hasFill(attrs, "#ffff00")) {
				type = Block.YELLOW;
			}
			
			x /= SCALE;
			y /= SCALE;
			width /= SCALE;
			height /= SCALE;
			consider(x,y);
			consider(x+width,y+height);

			h *= Z_SCALAR;
			
			map.addItem(new Block(map,x,y,width,height,h,type,soft,data));
		}
	}

	/**
	 * Consider the extents of this feature when calculating the overall
	 * bounding box
	 *
	 * @param x The x cocrdinate of the feature
	 * @param y THe y coordinate of the feature
	 */
	private void consider(float x, float y) {
		// The first point seeds all four bounds, so later min and max values never include a stale
		// zero from the initial field values.
		if (first) {
			this.maxX = x;
			this.maxY = y;
			this.minX = x;
			this.minY = y;

			first = false;
			return;
		}

		maxX = Math.max(maxX,x);
		minX = Math.min(minX,x);
		maxY = Math.max(maxY,y);
		minY = Math.min(minY,y);
	}

	/**
	 * Get the map constructed as a result of the parsing
	 *
	 * @return The map constructed
	 */
	private Map getMap() {
		return map;
	}

	/**
	 * Notification of the start of an element
	 * 
	 * @see rennodex.DocHandler#startElement(java.lang.String, java.util.Hashtable)
	 */
	public void startElement(String name, Hashtable attributes) throws Exception {
		// One element may be offered to several handlers. Each handler checks its own fill or
		// stroke colour, and any number of them that match will each add an item.
		if (name.equals("rect")) {
			considerFloor(attributes);
			considerWall(attributes);
			considerData(attributes);
			considerMovingBlock(attributes);
		}
		
		// Paths are read through cx, cy and rx like ellipses, so a path lacking them throws once
		// its colour matches.
		if (name.equals("ellipse") || name.equals("path")) {
			considerCircleFloor(attributes);
			considerBarrier(attributes);
			considerBall(attributes);
			considerCubit(attributes);
			considerSwitch(attributes);
			considerExit(attributes);
			considerFeature(attributes);
		}
		
		if (name.equals("line")) {
			considerCapsuleBlock(attributes);
			considerCapsuleFloor(attributes);
		}
	}

	/**
	 * @see rennodex.DocHandler#endElement(java.lang.String)
	 */
	public void endElement(String tag) throws Exception {
	}

	/**
	 * @see rennodex.DocHandler#startDocument()
	 */
	public void startDocument() throws Exception {
	}

	/**
	 * @see rennodex.DocHandler#endDocument()
	 */
	public void endDocument() throws Exception {
	}

	/**
	 * @see rennodex.DocHandler#text(java.lang.String)
	 */
	public void text(String string) throws Exception {
	}
}

/*
 * Pairs an M3G node with a row-major 4x4 matrix that starts as identity. setTranslation() and
 * scale() edit the matrix, and render() copies it into the shared scratch Transform to draw the
 * node.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public final class NodeTransform {
	public float[] m;
	public static Transform scratch = new Transform();

	public NodeTransform(Node n){
		m = new float[16];
		node = n;
		m[0] = 1.0f; m[5] = 1.0f; m[10] = 1.0f; m[15] = 1.0f;
	}

	public NodeTransform(){
		m = new float[16];
		m[0] = 1.0f; m[5] = 1.0f; m[10] = 1.0f; m[15] = 1.0f;
	}


	public Node node = null;

	public final void render(){
		try{
			scratch.set(m);
			BaseScreen.graphics3D.render(node, scratch);
		} catch(Exception e)
		{
			System.out.println("Render Exception " + e);
		}
	}

	public final void scale(float sx, float sy, float sz){
		scratch.set(m);
		scratch.postScale(sx, sy, sz);
		scratch.get(m);		 
	}

	/**
	 * Translation goes in the last column of the row-major matrix: entries 3, 7 and 11.
	 */
	public final void setTranslation(float x, float y, float z) {
		m[3] = x;
		m[7] = y;
		m[11] = z;
	}

}

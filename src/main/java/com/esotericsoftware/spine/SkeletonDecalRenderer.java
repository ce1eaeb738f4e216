/*
 * Draws a Spine skeleton's region attachments as libGDX decals, walking the skeleton's draw order.
 * Each region reuses a cached Decal per entity key and attachment, and every call rewrites its
 * corners, UVs, blending and tint, with z taken from a per-slot callback. Mesh attachments throw,
 * and skeleton attachments are drawn recursively after the child skeleton is placed on its bone.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.esotericsoftware.spine.attachments.WeightedMeshAttachment;

import java.util.HashMap;
import java.util.Map;

public class SkeletonDecalRenderer {
   /**
    * Keyed by entityKey plus the attachment's hash code; entries are only added, so each key's
    * decal is reused on every later draw.
    */
   private final Map<Long,Decal> decals = new HashMap<>();

   public class ColorOffset {
      float r;
      float g;
      float b;
      float a;

      public ColorOffset(float r, float g, float b, float a) {
         this.r = r;
         this.g = g;
         this.b = b;
         this.a = a;
      }
   }

   public interface ZIndexCB {
      float getZIndex(String slotName);
   }

   /**
    * Neutral offset; draw tests for this exact object, and each renderer has its own.
    */
   public final ColorOffset Identity = new ColorOffset(0.0f, 0.0f, 0.0f, 1.0f);

   /**
    * Wraps a constant z in a callback so every slot, nested ones included, gets one depth.
    */
   public void draw(DecalBatch db, Skeleton skeleton, final float z, long entityKey, ColorOffset colorOffset) {
      draw(db, skeleton, new ZIndexCB() {
         @Override
         public float getZIndex(String slotName) {
            return z;
         }
      }, entityKey, colorOffset);
   }

   public void draw(DecalBatch db, Skeleton skeleton, ZIndexCB zIndexCB, long entityKey, ColorOffset colorOffset) {
      Array<Slot> drawOrder = skeleton.drawOrder;
      for (int i = 0, n = drawOrder.size; i < n; i++) {
         Slot slot = drawOrder.get(i);
         Attachment attachment = slot.attachment;
         if (attachment instanceof RegionAttachment) {
            RegionAttachment regionAttachment = (RegionAttachment)attachment;
            // World vertices
            float[] vertices = regionAttachment.updateWorldVertices(slot, true);
            long key = entityKey + regionAttachment.hashCode();
            Decal d = decals.get(key);
            if (d == null) {
               d = Decal.newDecal(regionAttachment.getRegion(), true);
               decals.put(key, d);
            }

            float z = zIndexCB.getZIndex(slot.getData().getName());
            BlendMode bm = slot.data.getBlendMode();
            // The premultiplied source factor matches the color set below, which is multiplied by
            // alpha.
            d.setBlending(bm.getSource(true), bm.getDest());
            float[] v = d.getVertices();
            // Copy the region's corner positions into the decal, replacing z with the slot's z index.
            v[0] = vertices[0];
            v[1] = vertices[1];
            v[2] = z;
            v[6] = vertices[15];
            v[7] = vertices[16];
            v[8] = z;
            v[12] = vertices[5];
            v[13] = vertices[6];
            v[14] = z;
            v[18] = vertices[10];
            v[19] = vertices[11];
            v[20] = z;

            // Texture coordinates for the same corners.
            v[4] = vertices[3];
            v[5] = vertices[4];
            v[10] = vertices[18];
            v[11] = vertices[19];
            v[16] = vertices[8];
            v[17] = vertices[9];
            v[22] = vertices[13];
            v[23] = vertices[14];

            // ColorOffset does not override equals, so only the Identity object itself takes this
            // branch; an equal-valued offset goes through the clamped path instead.
            if (colorOffset.equals(Identity)) {
               d.setColor(slot.color.r * slot.color.a, slot.color.g * slot.color.a,
                       slot.color.b * slot.color.a, slot.color.a);
            } else {
               // Offsets are added after premultiplying, and alpha is scaled: slot color (1, 0.5,
               // 0, 0.5) with offset (0.2, 0, 0, 1) gives (0.7, 0.25, 0, 0.5).
               float r = MathUtils.clamp(slot.color.r * slot.color.a + colorOffset.r, 0, 1);
               float g = MathUtils.clamp(slot.color.g * slot.color.a + colorOffset.g, 0, 1);
               float b = MathUtils.clamp(slot.color.b * slot.color.a + colorOffset.b, 0, 1);
               float a = MathUtils.clamp(slot.color.a * colorOffset.a, 0, 1);
               d.setColor(r, g, b, a);
            }
            db.add(d);
         } else if (attachment instanceof MeshAttachment || attachment instanceof WeightedMeshAttachment) {
            // Regions earlier in the draw order have already been added to the batch when this
            // throws.
            throw new RuntimeException("SkeletonMeshRenderer is required to render meshes.");
         } else if (attachment instanceof SkeletonAttachment) {
            Skeleton attachmentSkeleton = ((SkeletonAttachment)attachment).getSkeleton();
            if (attachmentSkeleton != null) {
               Bone bone = slot.getBone();
               Bone rootBone = attachmentSkeleton.getRootBone();
               float oldScaleX = rootBone.getScaleX();
               float oldScaleY = rootBone.getScaleY();
               float oldRotation = rootBone.getRotation();
               // Places the child at the parent's origin plus the bone's world position and adds
               // the bone's world rotation, so the recursive draw sees the attached pose.
               attachmentSkeleton.setPosition(skeleton.getX() + bone.getWorldX(), skeleton.getY() + bone.getWorldY());
               rootBone.setRotation(oldRotation + bone.getWorldRotationX()); // Compensate for bone rotation.
               attachmentSkeleton.updateWorldTransform();
               draw(db, attachmentSkeleton, zIndexCB, entityKey, colorOffset);
               // Resets position to zero and restores the saved root scale and rotation, so
               // rotation does not build up across draws.
               attachmentSkeleton.setX(0);
               attachmentSkeleton.setY(0);
               rootBone.setScaleX(oldScaleX);
               rootBone.setScaleY(oldScaleY);
               rootBone.setRotation(oldRotation);
            }
         }
      }
   }
}

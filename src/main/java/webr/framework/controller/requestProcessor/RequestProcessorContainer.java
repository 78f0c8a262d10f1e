/*
 * Holds request processors in an order that honours each one's declared relations. Setting the
 * list builds a matrix of BEFORE, AFTER and WITH entries from every processor's dependency map. It
 * then derives transitive relations and throws IllegalStateException when two relations conflict.
 * Next it reorders the caller's list in place by repeatedly taking the first processor that needs
 * no unplaced processor before it. An assertion finally rechecks the declared relations against
 * the result.
 */
package webr.framework.controller.requestProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestProcessorContainer implements Iterable<RequestProcessor> {
  private List<RequestProcessor> myRequestProcessors;

  @Override
  public Iterator<RequestProcessor> iterator() {
    return myRequestProcessors.iterator();
  }

  public List<RequestProcessor> getRequestProcessors() {
    return myRequestProcessors;
  }

  public void setRequestProcessors(List<RequestProcessor> requestProcessors) {
    // A null list skips sorting and is stored as it is.
    if (requestProcessors != null) {
      sortRequestProcessors(requestProcessors);
    }
    myRequestProcessors = requestProcessors;
  }

  private static void sortRequestProcessors(List<RequestProcessor> requestProcessors) {
    Rel[][] relMatrix = initRelationMatrix(requestProcessors);
    closeRelation(requestProcessors, relMatrix);
    sort(requestProcessors, relMatrix);
    // The check is an assert and runs only when assertions are enabled.
    checkSort(requestProcessors);
  }

  private static void checkSort(List<RequestProcessor> requestProcessors) {
    for (int i = 0; i < requestProcessors.size(); i++) {
      RequestProcessor processor = requestProcessors.get(i);
      Map<RequestProcessor, String> dependencies = processor.getDependentRequestProcessors();
      for (int j = 0; j < requestProcessors.size(); j++) {
        RequestProcessor otherProcessor = requestProcessors.get(j);
        String relName = dependencies.get(otherProcessor);
        if (relName != null) {
          // valueOf throws IllegalArgumentException for any name other than BEFORE, AFTER or WITH;
          // WITH imposes no positional check.
          Rel rel = Rel.valueOf(relName);
          assert (rel != Rel.AFTER || i > j) && (rel != Rel.BEFORE || i < j) :
               "Request processors sort failed: [" +
               processor.getClass().getName() + ":" + otherProcessor.getClass().getName() + "]";
        }
      }
    }
  }

  /**
   * Cubic selection: each pass takes the first unplaced processor with no AFTER relation to
   * another unplaced one. For [A, B] where A declares B as "AFTER", the first pass rejects A and
   * takes B, and the second pass takes A, giving [B, A].
   */
  private static void sort(List<RequestProcessor> requestProcessors, Rel[][] relMatrix) {
    int size = requestProcessors.size();
    boolean[] processed = new boolean[size];
    Arrays.fill(processed, false);

    List<RequestProcessor> result = new ArrayList<RequestProcessor>();

    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        if (!processed[j]) {
          boolean isMin = true;
          for (int k = 0; k < size; k++) {
            if (!processed[k] && relMatrix[j][k] == Rel.AFTER) {
              isMin = false;
              break;
            }
          }
          if (isMin) {
            result.add(requestProcessors.get(j));
            processed[j] = true;
            break;
          }
        }
      }
    }

    requestProcessors.clear();
    requestProcessors.addAll(result);
  }

  private static Rel[][] initRelationMatrix(List<RequestProcessor> requestProcessors) {
    // A null entry means no relation. Entry [r][c] = AFTER means processor r must come after
    // processor c, and the diagonal is WITH.
    Rel[][] relMatrix = new Rel[requestProcessors.size()][requestProcessors.size()];

    for (int row = 0; row < relMatrix.length; row++) {
      RequestProcessor rowProcessor = requestProcessors.get(row);
      for (int col = 0; col < relMatrix[row].length; col++) {
        RequestProcessor colProcessor = requestProcessors.get(col);
        if (row == col) {
          relMatrix[row][col] = Rel.WITH;
        } else if (rowProcessor.getDependentRequestProcessors().containsKey(colProcessor)) {
          Rel rel = Rel.valueOf(rowProcessor.getDependentRequestProcessors().get(colProcessor));
          setRelation(relMatrix, row, col, rel, rowProcessor, colProcessor);
        }
      }
    }
    return relMatrix;
  }

  // transitive closure of the relation matrix
  private static void closeRelation(List<RequestProcessor> requestProcessors, Rel[][] relMatrix) {
    // Pivot loop in the manner of Floyd-Warshall. WITH composes as identity, and two matching
    // directions compose to that direction. BEFORE followed by AFTER yields nothing. For example,
    // A AFTER B and B AFTER C give A AFTER C.
    for (int k = 0; k < relMatrix.length; k++) {
      for (int row = 0; row < relMatrix.length; row++) {
        for (int col = 0; col < relMatrix[row].length; col++) {
          Rel rowRel = relMatrix[row][k];
          Rel colRel = relMatrix[k][col];
          Rel rel = null;
          if (rowRel != null && colRel != null) {
            if (rowRel == Rel.WITH || colRel == Rel.WITH) {
              rel = rowRel == Rel.WITH ? colRel : rowRel;
            } else if (rowRel == colRel) {
              rel = rowRel;
            }
          }
          if (rel != null) {
            setRelation(relMatrix, row, col, rel, requestProcessors.get(row), requestProcessors.get(col));
          }
        }
      }
    }
  }

  private static void setRelation(Rel[][] relMatrix, int row, int col,
                                  Rel rel,
                                  RequestProcessor rowProcessor,
                                  RequestProcessor colProcessor) {
    // Keeps the matrix antisymmetric. A matching existing entry is left alone, a differing one
    // throws, and a new entry is written together with its inverse at [c][r].
    if (relMatrix[row][col] != null) {
      if (relMatrix[row][col] != rel) {
        throw new IllegalStateException("Request processor [" + rowProcessor.getClass().getName() +
                            "] " + "is \"" + relMatrix[row][col] + "\" and \"" + rel + "\" " +
                            "processor [" + colProcessor.getClass().getName() + "]");
      }
    } else {
      relMatrix[row][col] = rel;
      relMatrix[col][row] = rel.myInvert;
    }
  }

  private enum Rel {
    BEFORE(-1), AFTER(+1), WITH(0);
    /**
     * Inverse relation, used when a relation is mirrored into the transposed matrix cell.
     */
    Rel myInvert;
    int myOrder;

    Rel(int order) {
      myOrder = order;
    }

    static {
      // Inverses are assigned here because a constructor argument cannot refer to a constant
      // declared later in the enum.
      BEFORE.myInvert = AFTER;
      AFTER.myInvert = BEFORE;
      WITH.myInvert = WITH;
    }
  }
}
